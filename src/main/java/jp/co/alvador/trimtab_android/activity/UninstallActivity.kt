/*
 * Shows the installed apps that have a rating as a list ordered from highest to lowest score,
 * grouped under section headers, and lets the user open a detail dialog for a row or start the
 * system uninstaller. Each onResume calls checkForUninstallEvent, possibly after a delay; it
 * registers this activity with the rating and process models and either loads ratings or checks
 * whether the pending uninstall target is gone. Loaded ratings go through generateItems on an IO
 * thread, then sortItems, addSections and showList on the main thread, while the score is
 * calculated separately. mUninstallTarget is set by onClickUninstall, read on the next resume and
 * then cleared, and onPause undoes the registrations.
 */
package jp.co.alvador.trimtab_android.activity

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.AdapterView
import android.widget.HeaderViewListAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import jp.co.alvador.trimtab_android.R
import jp.co.alvador.trimtab_android.activity.component.CharacterComponent
import jp.co.alvador.trimtab_android.adapter.UninstallListAdapter
import jp.co.alvador.trimtab_android.character.CellType
import jp.co.alvador.trimtab_android.entity.AppProcess
import jp.co.alvador.trimtab_android.entity.AppRating
import jp.co.alvador.trimtab_android.dialog.HelpDialogFragment
import jp.co.alvador.trimtab_android.dialog.UninstallDetailDialogFragment
import jp.co.alvador.trimtab_android.model.AppProcessModel
import jp.co.alvador.trimtab_android.model.AppRatingModel
import jp.co.alvador.trimtab_android.model.CollectionModel
import jp.co.alvador.trimtab_android.model.FlagModel
import jp.co.alvador.trimtab_android.model.ScoreModel
import jp.co.alvador.trimtab_android.model.SettingModel
import jp.co.alvador.trimtab_android.model.SoundManager
import jp.co.alvador.trimtab_android.util.AdUtil
import jp.co.alvador.trimtab_android.util.Logger
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers

/**
 *  アンインストール一覧画面のActivity
 *
 */
class UninstallActivity : BaseActivity(), AppRatingModel.Observer, AppProcessModel.Observer {

    /**
     * DELAY_RESUME_PIE is in milliseconds and is used only by onResume on API 28 and above.
     */
    companion object {
        private const val FRAGMENT_TAG_HELP_DIALOG = "help_dialog"
        private const val DELAY_RESUME_PIE = 300L
    }

    /**
     * Assigned in onCreate, and the callbacks dereference it with !!, so they rely on onCreate
     * having already run.
     */
    private var mCharacterComponent: CharacterComponent? = null

    //　アンインストール対象パッケージ名
    private var mUninstallTarget: String? = null

    /**
     * Created with no Looper argument, so it posts to the thread that constructs the activity; its
     * only pending work is the delayed check, which onPause clears.
     */
    private val handler: Handler = Handler()

    /**
     * Builds the adapter on the first call and only replaces its items on later calls, then swaps
     * the progress bar for the list, reversing showProgress.
     */
    private fun showList(items: List<UninstallListAdapter.Item>) {
        val list_uninstallable_apps = findViewById<ListView>(R.id.list_uninstallable_apps)
        list_uninstallable_apps.setVisibility(View.VISIBLE)

        val adapter = list_uninstallable_apps.getAdapter()
        if (adapter == null) {
            list_uninstallable_apps.setAdapter(UninstallListAdapter(this, items))
        } else {
            // Once a footer has been added, getAdapter returns the HeaderViewListAdapter wrapper,
            // so the UninstallListAdapter has to be unwrapped before setItems.
            val uninstallListAdapter = (if (adapter is HeaderViewListAdapter) adapter.getWrappedAdapter() else adapter) as UninstallListAdapter
            uninstallListAdapter.setItems(items)
        }

        // The footer count stops every reload from adding another ad; if no ad view is created,
        // the count stays zero and the next call tries again.
        if (list_uninstallable_apps.getFooterViewsCount() == 0) {
            val adView = AdUtil.createListFooterWithAd(this, R.string.ad_unit_id_uninstall)
            if (adView != null) {
                list_uninstallable_apps.addFooterView(adView)
            }
        }

        val progress = findViewById<ProgressBar>(R.id.progress)
        progress.visibility = View.GONE
    }

    /**
     * Sorts a copy, so the caller's list is left unchanged, in descending score order, with items
     * that have no rating placed after rated ones.
     */
    private fun sortItems(list: List<UninstallListAdapter.Item>): List<UninstallListAdapter.Item> {
        val sortedRatings = ArrayList(list)
        // 危険度の高さ順 (大きい順＝降順) にソートする
        sortedRatings.sortWith(Comparator<UninstallListAdapter.Item> { lhs, rhs ->
            val lr = lhs.rating
            val rr = rhs.rating
            if (rr == null) {
                // lhs > rhs
                -1
            } else if (lr == null) {
                // rhs > lhs
                1
            } else {
                // For example, if lhs scores 30 and rhs scores 70, the result is 40, which is
                // positive, so rhs comes first.
                rr.score - lr.score
            }
        })
        return sortedRatings
    }

    /**
     * Puts a header before an item whenever its CellType differs from the previous item's, so it
     * depends on sortItems having grouped equal types together; otherwise a type's header would
     * appear again. For example, HIGH, HIGH, LOW becomes headerHigh, a, b, headerLow, c.
     */
    private fun addSections(sortedItems: List<UninstallListAdapter.Item>): List<UninstallListAdapter.Item> {
        val items = ArrayList<UninstallListAdapter.Item>()

        var lastItem: UninstallListAdapter.Item? = null
        for (item in sortedItems) {
            val cellType = CellType.of(item.rating)
            val shouldAddSection = (lastItem == null || CellType.of(lastItem!!.rating) !== cellType)
            if (shouldAddSection) {
                // CellType values without a case here get no header, but their items are still
                // added below.
                when (cellType) {
                    CellType.HIGH -> items.add(UninstallListAdapter.Item.headerHigh())
                    CellType.MIDDLE -> items.add(UninstallListAdapter.Item.headerMiddle())
                    CellType.LOW -> items.add(UninstallListAdapter.Item.headerLow())
                    CellType.MEASURING -> items.add(UninstallListAdapter.Item.headerMeasuring())
                    else -> {
                    }
                }
            }

            items.add(item)
            lastItem = item
        }
        return items
    }

    /**
     * Returns an empty list for null or empty input, and it runs on the IO scheduler, called from
     * onLoadedAppRatings.
     */
    private fun generateItems(appRatings: Map<String, AppRating>?): List<UninstallListAdapter.Item> {
        if (appRatings == null || appRatings.isEmpty()) {
            return ArrayList()
        }
        val items = ArrayList<UninstallListAdapter.Item>()
        for (entry in appRatings.entries) {
            val packageName = entry.key
            val rating = entry.value

            val packageManager = getPackageManager()
            val info: ApplicationInfo
            try {
                info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            }
            catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                continue
            }

            val icon = info.loadIcon(packageManager)
            val name = info.loadLabel(packageManager).toString()
            items.add(UninstallListAdapter.Item.create(packageName, icon, name, rating))
        }
        return items
    }

    /**
     * Runs on every resume, and the registrations it makes here are undone in onPause.
     */
    private fun checkForUninstallEvent() {
        SoundManager.getInstance().load(this, R.raw.cell, R.raw.uninstall)

        AppRatingModel.getInstance().addListener(this)

        //------ task ---------------
        if (AppProcessModel.isSupported()) {
            AppProcessModel.getInstance().registerObserver(this)
            AppProcessModel.getInstance().loadAppProcessesAsync(this)
        }

        val target = mUninstallTarget
        // A pending uninstall target means the rows are not reloaded; they are only updated by
        // removing the uninstalled app.
        if (target == null) {
            // アンインストール対象がなければ評価を読み込む
            AppRatingModel.getInstance().loadRatings(applicationContext)
        }
        else {
            var isUninstalled: Boolean
            val packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
            // The target counts as uninstalled when no installed application has its package name;
            // if the user cancelled the uninstaller, the package is still found and nothing
            // changes.
            isUninstalled = packages.filter{ info -> info.packageName == target }.isEmpty()
            if (isUninstalled) {
                // アンインストール完了したらアンインストール音を鳴らす

                SoundManager.getInstance().play(this, R.raw.uninstall)
                val list_uninstallable_apps = findViewById<ListView>(R.id.list_uninstallable_apps)
                val adapter = list_uninstallable_apps.getAdapter()
                // This is the same UninstallListAdapter that showList installed, possibly behind
                // the ListView's header/footer wrapper.
                val uninstallListAdapter = (if (adapter is HeaderViewListAdapter) adapter.getWrappedAdapter() else adapter) as UninstallListAdapter
                // The row and points are handled only here, so a target found to be uninstalled is
                // scored once, because the reset below clears it.
                uninstallListAdapter.removeItem(target!!)
                CollectionModel.getInstance().addPointByTaskkill(this)
            }

            // アンインストール対象をリセット
            mUninstallTarget = null
        }
    }

    private fun showProgress() {
        val progress = findViewById<ProgressBar>(R.id.progress)
        progress.visibility = View.VISIBLE

        val list_uninstallable_apps = findViewById<ListView>(R.id.list_uninstallable_apps)
        list_uninstallable_apps.setVisibility(View.GONE)
    }

    // 一度もヘルプを起動していない場合、ヘルプダイアログを表示する

    private fun showHelpDialogIfNeeded() {
        // The flag is saved before the dialog is shown, so the help appears at most once, even if
        // the activity is recreated while it is open.
        val flagModel = FlagModel.getInstance()
        val shown = flagModel.getFlagTaskkillHelpShown(this)
        if (shown) {
            return
        }

        flagModel.updateFlagTaskkillHelpShown(this, true)

        val theme = SettingModel.getInstance().get(this).getTheme()
        val dialog = HelpDialogFragment.instantiateForUninstall(theme)
        dialog.show(supportFragmentManager, FRAGMENT_TAG_HELP_DIALOG)
    }

    private fun onClickCharacter() {
        SoundManager.getInstance().play(this, R.raw.back)
        finish()
    }

    /**
     * Only records the target and starts the system delete screen for a package: URI; the outcome
     * is read from the installed-apps list on the next onResume, not from an activity result.
     */
    fun onClickUninstall(packageName: String) {
        SoundManager.getInstance().play(this, R.raw.forward)

        mUninstallTarget = packageName
        val packageUri = Uri.fromParts("package", packageName, null)
        val uninstallIntent = Intent(Intent.ACTION_DELETE, packageUri)
        startActivity(uninstallIntent)
    }

    override fun onLoadedAppRatings(appRatings: Map<String, AppRating>) {
        Logger.log("# UninstallActivity#onLoadedAppRatings")
        // The list and the score are built by two independent streams, so either may finish first.
        Observable.create(Observable.OnSubscribe<List<UninstallListAdapter.Item>> { subscriber -> subscriber.onNext(generateItems(appRatings))
            subscriber.onCompleted()
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map(Func1<List<UninstallListAdapter.Item>, List<UninstallListAdapter.Item>> { items -> sortItems(items) }).map(Func1<List<UninstallListAdapter.Item>, List<UninstallListAdapter.Item>> { items -> addSections(items) }).subscribe(object : Action1<List<UninstallListAdapter.Item>> {
            override fun call(items: List<UninstallListAdapter.Item>) {
                // リストを表示する
                showList(items)
            }
        })

        val scoreModel = ScoreModel.getInstance()
        Observable.create(Observable.OnSubscribe<Int> { subscriber -> subscriber.onNext(scoreModel.calculateScore(appRatings))
            subscriber.onCompleted()
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Action1<Int> {
            override fun call(score: Int?) {
                // スコアを更新する
                scoreModel.saveScore(this@UninstallActivity, score!!)
                mCharacterComponent!!.setPoint(score)
            }
        })
    }

    override fun onUpdatedAppRatings(appRatings: Map<String, AppRating>) {
        Logger.log("# UninstallActivity#onUpdatedAppRatings")
        // Nothing is redrawn here; this only asks the rating model to refresh.
        AppRatingModel.getInstance().refreshInBackground(this)
    }

    override fun onLoadedAppProcesses(tasks: Map<String, AppProcess>) {
        Logger.log("# UninstallActivity#onLoadedAppProcesses")
        // The shown task count is the number of entries in the map.
        mCharacterComponent!!.setTaskCount(tasks.size)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 画面のレイアウトを設定する
        setContentView(R.layout.activity_uninstall)

        // 機体の表示を設定する
        mCharacterComponent = CharacterComponent(this, findViewById<ImageView>(R.id.img_character))
        addComponent(mCharacterComponent!!)

        // リストの表示を設定する
        val list_uninstallable_apps = findViewById<ListView>(R.id.list_uninstallable_apps)
        // The position refers to the wrapping adapter, so header and footer rows are included. The
        // ad footer is not an Item, so the cast gives null, and section headers fail isApp; for
        // app rows, packageName and rating are asserted non-null.
        list_uninstallable_apps.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            SoundManager.getInstance().play(this@UninstallActivity, R.raw.cell)
            val list_uninstallable_apps = findViewById<ListView>(R.id.list_uninstallable_apps)
            val adapter = list_uninstallable_apps.getAdapter()
            val item = adapter.getItem(position) as? UninstallListAdapter.Item
            if (item != null && item.isApp) {
                val packageName = item.packageName!!
                val rating = item.rating!!
                val fragment = UninstallDetailDialogFragment.create(packageName, rating)
                fragment.show(supportFragmentManager, "")
            }
        }

        // 機体のリスナーを設定する
        findViewById<ImageView>(R.id.img_character).setOnClickListener { onClickCharacter() }

        // 一覧画面準備中は非表示にする
        showProgress()

        // ヘルプダイアログ
        showHelpDialogIfNeeded()
    }

    override fun onPause() {
        super.onPause()
        // Cancels a check that onResume posted but that has not run yet, so it cannot register
        // listeners after the activity has paused.
        handler.removeCallbacksAndMessages(null)
        AppRatingModel.getInstance().removeListener(this)
        if (AppProcessModel.isSupported()) {
            AppProcessModel.getInstance().unregisterObserver(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // Below API 28 the check runs at once; from API 28 on it runs after DELAY_RESUME_PIE
        // milliseconds.
        if (Build.VERSION.SDK_INT < 28) {
            checkForUninstallEvent()
        } else {
            handler.postDelayed({ checkForUninstallEvent() }, DELAY_RESUME_PIE) // Pie対応
        }
    }
}
