/*
 * Lists the running app processes so the user can kill them, next to a character widget that shows
 * a score and the task count. onResume registers this activity with the process and rating models
 * and asks both to load. Their callbacks do the slow work (building list items, computing the
 * score) on an io thread with RxJava and hand the result to the main thread for the UI. onPause
 * unregisters the observers and onDestroy cancels any pending work. Three helpers switch between
 * the progress bar, the list and the empty message, so only one of them is visible at a time.
 */
package jp.co.alvador.trimtab_android.activity

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.HeaderViewListAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import jp.co.alvador.trimtab_android.R
import jp.co.alvador.trimtab_android.activity.component.CharacterComponent
import jp.co.alvador.trimtab_android.adapter.TaskkillListAdapter
import jp.co.alvador.trimtab_android.entity.AppProcess
import jp.co.alvador.trimtab_android.entity.AppRating
import jp.co.alvador.trimtab_android.dialog.HelpDialogFragment
import jp.co.alvador.trimtab_android.model.AppProcessModel
import jp.co.alvador.trimtab_android.model.AppRatingModel
import jp.co.alvador.trimtab_android.model.CollectionModel
import jp.co.alvador.trimtab_android.model.FlagModel
import jp.co.alvador.trimtab_android.model.ScoreModel
import jp.co.alvador.trimtab_android.model.SettingModel
import jp.co.alvador.trimtab_android.model.SoundManager
import jp.co.alvador.trimtab_android.util.AdUtil
import jp.co.alvador.trimtab_android.util.Logger
import jp.co.alvador.trimtab_android.util.NotificationUtil
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class TaskkillActivity : BaseActivity(), AppProcessModel.Observer, AppRatingModel.Observer {

    companion object {
        private const val FRAGMENT_TAG_HELP_DIALOG = "help_dialog"
    }

    /**
     * Created in onCreate; the model callbacks use !! on it, so they rely on onCreate having run
     * first.
     */
    private var characterComponent: CharacterComponent? = null

    /**
     * Holds only the latest item-building job; each new process load cancels the previous one, so
     * an older, slower result cannot replace a newer list.
     */
    private var itemsSubscription: Subscription? = null

    private var scoreSubscription: Subscription? = null

    /**
     * Cancelling here stops results that arrive later from touching the views or saving a score
     * for a destroyed activity.
     */
    override fun onDestroy() {
        itemsSubscription?.unsubscribe()
        scoreSubscription?.unsubscribe()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_taskkill)

        characterComponent = CharacterComponent(this, findViewById<View>(R.id.img_character) as ImageView).also {
            addComponent(it)
        }

        // The progress bar stays up until onLoadedAppProcesses reports a result, and nothing else
        // hides it.
        showProgress()

        showHelpDialogIfNeeded()

        (findViewById<View>(R.id.img_character) as ImageView).setOnClickListener { onClickCharacter() }
    }

    override fun onPause() {
        super.onPause()

        // The process model is only used when hasInstance reports one, while the rating model is
        // always fetched.
        if (AppProcessModel.hasInstance()) {
            AppProcessModel.getInstance().unregisterObserver(this)
        }
        AppRatingModel.getInstance().removeListener(this)
    }

    override fun onResume() {
        super.onResume()

        SoundManager.getInstance().load(this, R.raw.kill)

        // When no process model instance exists, no load is started and the progress bar from
        // onCreate stays visible.
        if (AppProcessModel.hasInstance()) {
            val appProcessModel = AppProcessModel.getInstance()
            appProcessModel.registerObserver(this)
            appProcessModel.loadAppProcessesAsync(this)
        }

        val ratingModel = AppRatingModel.getInstance()
        ratingModel.addListener(this)
        ratingModel.loadRatings(this)

        NotificationUtil.deleteTaskNotification(this)
    }

    private fun showProgress() {
        (findViewById<View>(R.id.progress) as ProgressBar).visibility = View.VISIBLE
        (findViewById<View>(R.id.list_tasks) as ListView).visibility = View.GONE
        (findViewById<View>(R.id.txt_no_running_apps) as TextView).visibility = View.GONE
    }

    private fun showList(items: List<TaskkillListAdapter.Item>) {
        val listTasks = findViewById<View>(R.id.list_tasks) as ListView
        listTasks.visibility = View.VISIBLE

        // The first call creates the adapter; later reloads reuse it and just swap its items.
        if (listTasks.adapter == null) {
            listTasks.adapter = TaskkillListAdapter(this, items)
        } else {
            // When the list has a footer, its adapter is wrapped in a HeaderViewListAdapter
            val adapter = ((listTasks.adapter as? HeaderViewListAdapter)?.wrappedAdapter ?: listTasks.adapter) as TaskkillListAdapter
            adapter.updateItems(items)
        }

        // Checking footerViewsCount adds the ad footer at most once across reloads; if the factory
        // returns null, the next showList tries again.
        if (listTasks.footerViewsCount == 0) {
            val footer = AdUtil.createListFooterWithAd(this, R.string.ad_unit_id_taskkill)
            if (footer != null) {
                listTasks.addFooterView(footer)
            }
        }

        (findViewById<View>(R.id.txt_no_running_apps) as TextView).visibility = View.GONE
        (findViewById<View>(R.id.progress) as ProgressBar).visibility = View.GONE
    }

    private fun showNoTasksMessage() {
        (findViewById<View>(R.id.txt_no_running_apps) as TextView).visibility = View.VISIBLE
        (findViewById<View>(R.id.list_tasks) as ListView).visibility = View.GONE
        (findViewById<View>(R.id.progress) as ProgressBar).visibility = View.GONE
    }

    private fun onClickCharacter() {
        SoundManager.getInstance().play(this, R.raw.back)
        finish()
    }

    fun onClickKill(packageName: String, pid: Int) {
        // Rows without a usable pid (zero or negative) are ignored, with no sound and no list
        // change.
        if (pid <= 0) {
            return
        }

        SoundManager.getInstance().play(this, R.raw.kill)

        // For other processes the package's background processes are killed first; for this app's
        // own pid only killProcess runs.
        if (pid != android.os.Process.myPid()) {
            val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            activityManager.killBackgroundProcesses(packageName)
        }
        android.os.Process.killProcess(pid)

        val listTasks = findViewById<View>(R.id.list_tasks) as ListView
        // Unwraps the footer wrapper the same way as showList, so it assumes showList has already
        // set an adapter.
        val adapter = ((listTasks.adapter as? HeaderViewListAdapter)?.wrappedAdapter ?: listTasks.adapter) as TaskkillListAdapter
        // The row is marked as killed in place instead of reloading the process list.
        adapter.setKilled(packageName)

        CollectionModel.getInstance().addPointByFirstInstall(this)
    }

    private fun showHelpDialogIfNeeded() {
        val flagModel = FlagModel.getInstance()
        // The flag is stored before the dialog is shown, so the help appears only on the first
        // visit, even if the user never dismisses it.
        if (flagModel.getFlagUninstallHelpShown(this)) {
            return
        }

        flagModel.updateFlagUninstallHelpShown(this, true)

        val theme = SettingModel.getInstance().get(this).theme
        HelpDialogFragment.instantiateForTaskkill(theme)
                .show(supportFragmentManager, FRAGMENT_TAG_HELP_DIALOG)
    }

    /**
     * Runs on an io thread. Packages the PackageManager cannot find are skipped, so a map of 5
     * entries with one uninstalled package gives 4 items, in the map's iteration order.
     */
    private fun generateItems(appProcesses: Map<String, AppProcess>): List<TaskkillListAdapter.Item> {
        val items = ArrayList<TaskkillListAdapter.Item>()

        for ((key, value) in appProcesses) {
            val pm = packageManager
            val applicationInfo =
                try {
                    pm.getApplicationInfo(key, PackageManager.GET_META_DATA)
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                    continue
                }

            val image = applicationInfo.loadIcon(pm)
            val title = applicationInfo.loadLabel(pm).toString()
            items.add(TaskkillListAdapter.Item(key, image, title, value))
        }

        return items
    }

    /**
     * The score is computed off the main thread, and any earlier computation still running is
     * cancelled first.
     */
    override fun onLoadedAppRatings(appRatings: Map<String, AppRating>) {
        Logger.log("# TaskkillActivity#onLoadedAppRatings")

        val scoreModel = ScoreModel.getInstance()
        scoreSubscription?.unsubscribe()
        scoreSubscription = Observable.create(Observable.OnSubscribe<Int> {
            subscriber ->
            subscriber.onNext(scoreModel.calculateScore(appRatings))
            subscriber.onCompleted()
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ score: Int ->
                    scoreModel.saveScore(this@TaskkillActivity, score)
                    // The score is saved before the character shows it, both on the main thread.
                    characterComponent!!.setPoint(score)
                }, { e -> e.printStackTrace() })
    }

    /**
     * The passed map is not used here; the model is asked to refresh in the background instead.
     */
    override fun onUpdatedAppRatings(appRatings: Map<String, AppRating>) {
        Logger.log("# TaskkillActivity#onUpdatedAppRatings")

        AppRatingModel.getInstance().refreshInBackground(this)
    }

    override fun onLoadedAppProcesses(appProcesses: Map<String, AppProcess>) {
        Logger.log("# TaskkillActivity#onLoadedAppTasks")

        val count = appProcesses.size
        // The character gets the count before the empty check, so it also shows 0 when there are
        // no tasks.
        characterComponent!!.setTaskCount(count)

        // With no processes, the message replaces the progress bar and no item building starts.
        if (count == 0) {
            showNoTasksMessage()
            return
        }

        itemsSubscription?.unsubscribe()
        itemsSubscription = Observable.create(Observable.OnSubscribe<List<TaskkillListAdapter.Item>> {
            subscriber ->
            subscriber.onNext(generateItems(appProcesses))
            subscriber.onCompleted()
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    items ->
                    showList(items)
                }, { e -> e.printStackTrace() })
    }
}
