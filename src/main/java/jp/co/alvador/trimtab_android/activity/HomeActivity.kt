/*
 * Runs the home screen: it shows a score and a task count, steps through a chain of message
 * fragments when the character is tapped, and reacts to installs of recommended apps with an
 * eating animation that awards collection points. onResume registers this activity with the
 * recommended-apps, rating and process models and starts their loads, and onPause unregisters it.
 * Loaded ratings go through RatingsOnSubscribe on an io thread, and the score comes back on the
 * main thread to be saved and drawn by refreshViews. While a point-awarding animation runs, two
 * flags make the activity swallow all key and touch input.
 */
package jp.co.alvador.trimtab_android.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import jp.co.alvador.trimtab_android.R
import jp.co.alvador.trimtab_android.activity.component.CharacterComponent
import jp.co.alvador.trimtab_android.entity.AppProcess
import jp.co.alvador.trimtab_android.entity.AppRating
import jp.co.alvador.trimtab_android.entity.RecommendApp
import jp.co.alvador.trimtab_android.fragment.message.FacebookMessageFragment
import jp.co.alvador.trimtab_android.fragment.message.RecommendMessageFragment
import jp.co.alvador.trimtab_android.fragment.message.TwitterMessageFragment
import jp.co.alvador.trimtab_android.model.AppProcessModel
import jp.co.alvador.trimtab_android.model.AppRatingModel
import jp.co.alvador.trimtab_android.model.CollectionModel
import jp.co.alvador.trimtab_android.model.RecommendedAppsModel
import jp.co.alvador.trimtab_android.model.ScoreModel
import jp.co.alvador.trimtab_android.model.SoundManager
import jp.co.alvador.trimtab_android.model.UserModel
import jp.co.alvador.trimtab_android.util.AdvertisingIdStore
import jp.co.alvador.trimtab_android.util.ConsentUtil
import jp.co.alvador.trimtab_android.util.Logger
import jp.co.alvador.trimtab_android.util.MessageUtil
import jp.co.alvador.trimtab_android.util.Premium
import jp.co.alvador.trimtab_android.util.ReviewUtil
import jp.co.alvador.trimtab_android.util.UsageStatsUtil
import jp.co.alvador.trimtab_android.view.ToolbarWithMenu
import kotlinx.android.synthetic.main.activity_home.*
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

class HomeActivity : BaseActivity(),
        RecommendedAppsModel.Observer, AppRatingModel.Observer, AppProcessModel.Observer {
    private var toolbarWithMenu: ToolbarWithMenu? = null

    /**
     * Last known score; 0 means not yet measured, and refreshViews then shows the measuring image
     * instead of the number.
     */
    private var score = 0
    /**
     * Number of entries from the last process load; reset to 0 in onCreate until AppProcessModel
     * reports.
     */
    private var taskCount = 0

    private var characterComponent: CharacterComponent? = null
    /**
     * Fragment now in the message container; its type alone decides which message showNextMessage
     * shows next.
     */
    private var currentMessageFragment: Fragment? = null

    /**
     * While either flag is false, the matching dispatch override reports the event as handled
     * without passing it on; both are cleared before reward animations and set again in their
     * callbacks.
     */
    private var enabledKeyEvent = false
    private var enabledTouchEvent = false

    companion object {
        /**
         * Score bands for the speech bubble: below 80 is low, 80 up to below 100 is middle, 100
         * and above is high.
         */
        private const val THRESHOLD_SCORE_LOW = 80f
        private const val THRESHOLD_SCORE_MEDIUM = 100f

        private const val FRAGMENT_TAG_MESSAGE = "message"

        /**
         * Milliseconds onResume waits before checking for installed recommended apps.
         */
        private const val DELAY_CHECK = 500L
    }

    /**
     * Removes any fragment still under the message tag so the container never holds two, then adds
     * a plain Fragment for a saved user or the recommend message otherwise.
     */
    private fun initMessage() {
        supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_MESSAGE)?.let {
            supportFragmentManager.beginTransaction()
                    .remove(it)
                    .commit()
        }
        currentMessageFragment = if (UserModel.getInstance().isSaved(this)) {
            Fragment()
        } else {
            RecommendMessageFragment.newInstance()
        }
        supportFragmentManager.beginTransaction()
                .add(view_message_container.id, currentMessageFragment!!, FRAGMENT_TAG_MESSAGE)
                .commit()
    }

    /**
     * Acts only when the model lists installed apps, and clears that list first so a repeated call
     * does not award again; an install count of 0 picks the install branch, any other count the
     * uninstall branch.
     */
    private fun checkAndActionOnInstalledRecommendedApps() {
        val model = RecommendedAppsModel.getInstance()
        if (model.getInstalledApps(this).isEmpty()) {
            return
        }
        model.clearInstalledApps(this)

        val isInstallAction = model.getInstallCount(this) == 0
        val collectionModel = CollectionModel.getInstance()
        if (isInstallAction) {
            // When the award can release something, input is locked and points are added only
            // after the animation ends; otherwise points are added at once and the animation plays
            // without a callback.
            if (collectionModel.canRelease(this)) {
                enabledKeyEvent = false
                enabledTouchEvent = false
                characterComponent?.showEatingCharacterTemporarily(object : CharacterComponent.AnimationCallback {
                    override fun onFinishedAnimation() {
                        enabledKeyEvent = true
                        enabledTouchEvent = true
                        collectionModel.addPointByInstall(this@HomeActivity)
                    }
                })
            } else {
                collectionModel.addPointByInstall(this)
                characterComponent?.showEatingCharacterTemporarily()
            }
        } else {
            // Same pattern as the install branch, but gated by canReleaseByInstall and awarding
            // uninstall points.
            if (collectionModel.canReleaseByInstall(this)) {
                enabledKeyEvent = false
                enabledTouchEvent = false
                characterComponent?.showEatingCharacterTemporarily(object : CharacterComponent.AnimationCallback {
                    override fun onFinishedAnimation() {
                        enabledKeyEvent = true
                        enabledTouchEvent = true
                        collectionModel.addPointByUninstall(this@HomeActivity)
                    }
                })
            } else {
                collectionModel.addPointByUninstall(this)
                characterComponent?.showEatingCharacterTemporarily()
            }
        }
        // Raised after the branch was chosen, so the count read above reflects only earlier calls.
        model.increaseInstallCount(this)
    }

    /**
     * Any current type not listed, including the plain Fragment from initMessage, falls to the
     * last branch, which also marks the character as pre-eating; the result replaces whatever sits
     * under the message tag.
     */
    private fun showNextMessage() {
        currentMessageFragment = when(currentMessageFragment) {
            is RecommendMessageFragment -> MessageUtil.showMessageAfterFacebook(this)
            is FacebookMessageFragment -> MessageUtil.showMessageAfterTwitter(this)
            is TwitterMessageFragment -> MessageUtil.showMessageAfterBlank()
            else -> {
                characterComponent!!.isPreEating = true
                MessageUtil.showMessageAfterRecommend()
            }
        }

        supportFragmentManager.beginTransaction()
                .replace(view_message_container.id, currentMessageFragment!!, FRAGMENT_TAG_MESSAGE)
                .commit()
    }

    /**
     * Example: score 90 is not below 80 but below 100, so the middle bubble shows with the number
     * visible; score 0 hides the message container and marks the number unknown.
     */
    private fun refreshViews() {
        val imageRes = if (score == 0) {
            img_measuring.visibility = View.VISIBLE
            view_message_container.visibility = View.GONE

            number_weight.setIsUnknown(true)

            R.drawable.bkg_home_fukidashi_measuring
        } else {
            img_measuring.visibility = View.GONE
            view_message_container.visibility = View.VISIBLE

            number_weight.setIsUnknown(false)
            number_weight.setValue(score)
            when {
                score < THRESHOLD_SCORE_LOW -> R.drawable.bkg_home_fukidashi_low
                score < THRESHOLD_SCORE_MEDIUM -> R.drawable.bkg_home_fukidashi_middle
                else -> R.drawable.bkg_home_fukidashi_high
            }
        }
        img_fukidashi.setImageResource(imageRes)

        val resId = AppProcessModel.getTaskIconRes(taskCount)
        img_tasks.setImageResource(resId)
    }

    /*
     * RecommendedAppsModel.Observer
     * ---------------------------------------------------------------------------------------- */

    override fun onInstalledRecommendedApp(packageName: String) {
        // The package name is ignored; the whole installed list is checked again.
        checkAndActionOnInstalledRecommendedApps()
    }

    override fun onFetchedRecommendedApps(recommendApps: List<RecommendApp>?) {

    }

    /*
     * AppRatingModel.Observer
     * ---------------------------------------------------------------------------------------- */

    override fun onLoadedAppRatings(appRatings: Map<String, AppRating>) {
        Logger.debug("# HomeActivity#onLoadedAppRatings")
        // An empty map leaves the current score and views untouched.
        if (AppRating.isEmpty(appRatings)) {
            return
        }

        val scoreModel: ScoreModel = ScoreModel.getInstance()
        // The score is computed off the main thread, and the result is delivered on the main
        // thread because the callback touches views.
        Observable.create(RatingsOnSubscribe(scoreModel, appRatings))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Action1<Int> {
                    override fun call(integer: Int?) {
                        // The new score is stored in ScoreModel and the application component
                        // before the views and character are updated from it.
                        scoreModel.saveScore(this@HomeActivity, integer!!)
                        score = integer
                        (getApplication() as jp.co.alvador.trimtab_android.Application).getComponent().saveScore(integer)
                        refreshViews()
                        characterComponent?.setPoint(score)
                    }
                })
    }

    override fun onUpdatedAppRatings(appRatings: Map<String, AppRating>) {
        Logger.debug("# HomeActivity#onUpdatedAppRatings")
        // The updated map is not used here; the model is asked to refresh instead.
        AppRatingModel.getInstance().refreshInBackground(this)
    }

    /*
     * AppProcessModel.Observer
     * ---------------------------------------------------------------------------------------- */

    override fun onLoadedAppProcesses(tasks: Map<String, AppProcess>) {
        Logger.debug("# HomeActivity#onLoadedAppProcesses")
        taskCount = tasks.size
        refreshViews()

        // Relies on onCreate having created the component; the observer is only registered in
        // onResume, which runs after onCreate.
        characterComponent!!.setTaskCount(taskCount)
    }

    /*
     * Overriding methods
     * ---------------------------------------------------------------------------------------- */

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Returning true marks the event as consumed, so nothing below this activity sees it.
        return if (enabledKeyEvent) {
            super.dispatchKeyEvent(event)
        } else {
            true
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return if (enabledTouchEvent) {
            super.dispatchTouchEvent(ev)
        } else {
            true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        val scoreModel = ScoreModel.getInstance()
        // Without a saved score the screen starts in the measuring state until ratings load.
        score = if (scoreModel.isSaved(this)) {
            scoreModel.getScore(this)
        } else {
            0
        }

        taskCount = 0

        toolbarWithMenu = toolbar_with_menu as ToolbarWithMenu
        toolbarWithMenu?.setActivity(this)

        // Empties the container before initMessage adds a fragment to it.
        view_message_container.removeAllViews()

        characterComponent = CharacterComponent(this, img_character)
        addComponent(characterComponent!!)

        enabledKeyEvent = true
        enabledTouchEvent = true

        // Non-premium users never see the task-kill button.
        if (!Premium.isPremium()) {
            btn_home_taskkill.visibility = View.GONE
        }

        /* OnClickListeners */
        btn_home_taskkill.setOnClickListener {
            SoundManager.getInstance().play(this, R.raw.forward)
            startActivity(Intent(this, TaskkillActivity::class.java))
        }
        btn_home_collection.setOnClickListener {
            SoundManager.getInstance().play(this, R.raw.forward)
            startActivity(Intent(this, CollectionActivity::class.java))
        }
        btn_home_purchase.setOnClickListener {
            SoundManager.getInstance().play(this, R.raw.forward)
            startActivity(Intent(this, PurchaseActivity::class.java))
        }
        btn_home_uninstall.setOnClickListener {
            SoundManager.getInstance().play(this, R.raw.forward)
            startActivity(Intent(this, UninstallActivity::class.java))
        }
        // isPreEating is cleared before showNextMessage, whose last branch may set it again.
        img_character.setOnClickListener {
            SoundManager.getInstance().play(this, R.raw.voice)
            characterComponent?.showClickedCharacterTemporarily()
            characterComponent?.isPreEating = false

            showNextMessage()
        }

        initMessage()

        // The consent check and everything in its callback run only when usage-stats access is
        // allowed; the review and advertising-id steps wait for the consent callback.
        if (UsageStatsUtil.isUsageStatsAllowed(this)) {
            ConsentUtil.checkForConsent(this, "pub-0000000000000000", false) {
                ReviewUtil.initAppReview(this)
                AdvertisingIdStore.loadAdvertisingId(this)
                AdvertisingIdStore.updateAdvertisingId(this)
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // With the menu open, Back closes it and the activity stays; false is returned instead of
        // calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK && toolbarWithMenu!!.isMenuOpened()) {
            toolbarWithMenu!!.closeMenu()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        // Undoes each registration made in onResume, with the same availability check for the
        // process model.
        RecommendedAppsModel.getInstance().unregisterObserver(this)
        AppRatingModel.getInstance().removeListener(this)
        if (AppProcessModel.isAvailable()) {
            AppProcessModel.getInstance().unregisterObserver(this)
        }
    }

    override fun onResume() {
        super.onResume()
        SoundManager.getInstance().load(this, R.raw.cartain, R.raw.voice)
        // Posted on a Handler so the install check runs after the given delay rather than during
        // onResume.
        Handler().postDelayed({ checkAndActionOnInstalledRecommendedApps() }, DELAY_CHECK)
        refreshViews()

        RecommendedAppsModel.getInstance().registerObserver(this)
        val ratingModel = AppRatingModel.getInstance()
        // The listener is added before loadRatings so the result of this load reaches
        // onLoadedAppRatings.
        ratingModel.addListener(this)
        ratingModel.loadRatings(this)

        if (AppProcessModel.isAvailable()) {
            val processModel = AppProcessModel.getInstance()
            processModel.registerObserver(this)
            processModel.loadAppProcessesAsync(this)
        }
    }
}
