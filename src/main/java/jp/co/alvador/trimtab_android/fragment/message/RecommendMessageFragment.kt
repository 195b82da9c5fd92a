/*
 * Shows a panel of recommended store apps, but only after the user has given a sex and an age.
 * onCreateView loads any saved user and clears the cached list, and onResume registers with
 * RecommendedAppsModel and calls refreshView. With no user, a prompt opens
 * DemographicDialogFragment, and its onSubmit saves the user and refreshes. With a user but no
 * list, it shows progress and asks the model to fetch, and onFetchedRecommendedApps stores the
 * result and refreshes. The result is up to four shuffled icons of apps that are not installed,
 * each opening its store page.
 */
package jp.co.alvador.trimtab_android.fragment.message

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.squareup.picasso.Picasso
import java.util.Random
import jp.co.alvador.trimtab_android.AppIds
import jp.co.alvador.trimtab_android.Application
import jp.co.alvador.trimtab_android.R
import jp.co.alvador.trimtab_android.dialog.DemographicDialogFragment
import jp.co.alvador.trimtab_android.entity.RecommendApp
import jp.co.alvador.trimtab_android.entity.User
import jp.co.alvador.trimtab_android.model.MessageModel
import jp.co.alvador.trimtab_android.model.RecommendedAppsModel
import jp.co.alvador.trimtab_android.model.SoundManager
import jp.co.alvador.trimtab_android.model.UserModel
import jp.co.alvador.trimtab_android.util.AdvertisingIdStore
import jp.co.alvador.trimtab_android.util.ApplicationUtil
import jp.co.alvador.trimtab_android.util.DateUtil
import jp.co.alvador.trimtab_android.util.Logger
import jp.co.alvador.trimtab_android.character.Sex

class RecommendMessageFragment : Fragment(), DemographicDialogFragment.OnSubmitListener, RecommendedAppsModel.Observer {
    /**
     * Application context, set in onCreateView; later methods dereference it with !!, so they rely
     * on onCreateView having run first.
     */
    private var mContext: Context? = null

    private var mUser: User? = null
    /**
     * Null means nothing has been fetched for this view yet; showViewAfterUserSaved uses that to
     * choose between fetching and drawing.
     */
    private var mRecommendApps: List<RecommendApp>? = null

    companion object {
        private val TAG_DEMOGRAPHIC = "demographic"
        private val COUNT_APPS = 4

        fun newInstance(): RecommendMessageFragment {
            return RecommendMessageFragment()
        }
    }

    /**
     * Called on resume, after the dialog is submitted, after a fetch and after an install notice,
     * so the visible panel always follows the current state of mUser.
     */
    private fun refreshView() {
        if (mUser == null) {
            showViewBeforeUserSaved()
        } else {
            showViewAfterUserSaved()
        }
    }

    /**
     * Hides both the progress bar and the icon row, so the message is the only thing shown in the
     * list area.
     */
    private fun showText(resourceId: Int) {
        requireView().findViewById<ProgressBar>(AppIds.MenuIds.progress).visibility = View.GONE
        requireView().findViewById<LinearLayout>(AppIds.MenuIds.view_apps).visibility = View.GONE
        requireView().findViewById<TextView>(AppIds.MenuIds.txt_message).visibility = View.VISIBLE
        requireView().findViewById<TextView>(AppIds.MenuIds.txt_message).setText(resourceId)
    }

    /**
     * Records the click with the model before leaving for the store page.
     */
    private fun onClickApp(packageName: String) {
        SoundManager.getInstance().play(activity, R.raw.forward)
        RecommendedAppsModel.getInstance().clickRecommendedApp(mContext!!, packageName)
        openGooglePlay(packageName)
    }

    /**
     * Drops installed apps, shuffles the rest by random insertion, then keeps the first maxCount.
     * For example, with six candidates not installed and maxCount 4, four shuffled ones come back;
     * with two candidates, both come back; with none, the list is empty.
     */
    private fun generateShowingApps(maxCount: Int): List<RecommendApp> {
        val packageNames = ApplicationUtil.loadInstalledPackageNames(mContext!!)

        // Insert each not-installed app at a random position to shuffle them
        val r = Random(System.currentTimeMillis())
        val apps = ArrayList<RecommendApp>()

        for (name in mRecommendApps!!) {
            if (packageNames!!.contains(name.packageName)) {
                continue
            }

            // The index can be anywhere from 0 to size, so the end is possible. For candidates A,
            // B, C, A goes at 0, B at 0 or 1, and C at 0, 1 or 2.
            val index = if (apps.size > 0) r.nextInt(apps.size + 1) else 0
            apps.add(index, name)
        }

        val results = ArrayList<RecommendApp>()
        for (app in apps) {
            results.add(app)

            if (results.size == maxCount) {
                break
            }
        }

        return results
    }

    /**
     * The dialog's target is set to this fragment, so its submit comes back through onSubmit here.
     */
    private fun showViewBeforeUserSaved() {
        requireView().findViewById<RelativeLayout>(AppIds.MenuIds.view_recommend_list).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(AppIds.MenuIds.view_recommend_before).visibility = View.VISIBLE
        requireView().findViewById<RelativeLayout>(AppIds.MenuIds.view_recommend_before).setOnClickListener {
            SoundManager.getInstance().play(activity, R.raw.forward)
            MessageModel.getInstance().increaseClickedCount(mContext!!, "recommend_before")
            DemographicDialogFragment.newInstance().apply {
                setTargetFragment(this@RecommendMessageFragment, 0)
            }.show(fragmentManager!!, TAG_DEMOGRAPHIC)
        }
    }

    /**
     * Opens the store listing as a web URL. NEW_TASK is added because mContext is the application
     * context, not an activity.
     */
    private fun openGooglePlay(packageName: String) {
        val uri = String.format("https://play.google.com/store/apps/details?id=%s", packageName)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        mContext!!.startActivity(intent)
    }

    private fun showViewAfterUserSaved() {
        requireView().findViewById<RelativeLayout>(AppIds.MenuIds.view_recommend_before).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(AppIds.MenuIds.view_recommend_list).visibility = View.VISIBLE
        // Taps on the list area are only counted; the icons handle their own clicks.
        requireView().findViewById<RelativeLayout>(AppIds.MenuIds.view_recommend_list).setOnClickListener {
            MessageModel.getInstance().increaseClickedCount(mContext!!, "recommend_after")
        }

        if (mRecommendApps == null) {
            showProgress()

            val names = ApplicationUtil.loadInstalledPackageNames(mContext!!)
            // If the installed packages cannot be read, an error is shown and no fetch is made.
            if (names == null) {
                showText(R.string.recommend_error)
                return
            }
            // The age is rebuilt from the stored birth year. An age of 30 submitted in onSubmit
            // gives 30 again here, as long as the current year has not changed.
            val age = DateUtil.getCurrentYear() - mUser!!.birthYear
            Logger.debug("RecommendMessageFragment, get recommendations - current year: " + DateUtil.getCurrentYear())
            // The result arrives through onFetchedRecommendedApps, which only happens while this
            // fragment is registered as an observer.
            RecommendedAppsModel.getInstance().fetchRecommendedApps(mContext!!, mUser!!.sex, age, names)

        } else {
            showApps()
        }
    }

    private fun showProgress() {
        requireView().findViewById<TextView>(AppIds.MenuIds.txt_message).visibility = View.GONE
        requireView().findViewById<LinearLayout>(AppIds.MenuIds.view_apps).visibility = View.GONE
        requireView().findViewById<ProgressBar>(AppIds.MenuIds.progress).visibility = View.VISIBLE
    }

    /**
     * Rebuilds the icon row from scratch each time. Each icon is inflated against the row so it
     * gets layout params, but it is not attached until addView.
     */
    private fun showApps() {
        requireView().findViewById<ProgressBar>(AppIds.MenuIds.progress).visibility = View.GONE
        requireView().findViewById<TextView>(AppIds.MenuIds.txt_message).visibility = View.GONE
        requireView().findViewById<LinearLayout>(AppIds.MenuIds.view_apps).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(AppIds.MenuIds.view_apps).removeAllViews()

        val inflater = LayoutInflater.from(mContext)
        val picasso = Picasso.get().apply {
            setIndicatorsEnabled(false)
            setLoggingEnabled(false)
        }

        for (app in generateShowingApps(COUNT_APPS)) {
            val view = inflater.inflate(
                    R.layout.view_recommend_app,
                    requireView().findViewById<LinearLayout>(AppIds.MenuIds.view_apps),
                    false) as ImageView

            view.setOnClickListener {
                // An app with no package name shows an icon that ignores taps.
                app.packageName?.let {
                    onClickApp(it)
                }
            }

            requireView().findViewById<LinearLayout>(AppIds.MenuIds.view_apps).addView(view)

            picasso.load(app.iconUrl).into(view)
        }

        // No children means every candidate was installed or the list was empty.
        if (requireView().findViewById<LinearLayout>(AppIds.MenuIds.view_apps).childCount == 0) {
            showText(R.string.recommend_empty)
        }
    }

    /**
     * The list is not refetched. generateShowingApps reads the installed packages again, so the
     * newly installed app drops out of the view.
     */
    override fun onInstalledRecommendedApp(packageName: String) {
        refreshView()
    }

    /**
     * On failure mRecommendApps stays null, so the next refresh tries the fetch again.
     */
    override fun onFetchedRecommendedApps(recommendApps: List<RecommendApp>?) {
        if (recommendApps == null) {
            showText(R.string.recommend_error)
        } else {
            mRecommendApps = recommendApps
            refreshView()
        }
    }

    override fun onSubmit(dialog: DemographicDialogFragment, sex: Sex, age: Int) {
        (mContext?.applicationContext as Application).component.refresh()

        // Stores the age as a birth year, which showViewAfterUserSaved turns back into an age.
        val birthYear = DateUtil.getCurrentYear() - age
        mUser = User(sex, birthYear)

        UserModel.getInstance().save(mContext!!, mUser!!)
        if (mContext != null && mUser != null) {
            AdvertisingIdStore.save(mContext!!, mUser!!)
        }

        // mUser is now set, so this switches to the list view and starts the fetch.
        refreshView()
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_message_recommend, container, false)

        // Initialize fields
        mContext = activity?.applicationContext

        val userModel = UserModel.getInstance()
        // A user is loaded only if one was saved before; otherwise the prompt is shown.
        mUser = if (userModel.isSaved(mContext!!)) userModel.load(mContext!!) else null
        // Clearing the list makes each new view fetch its recommendations afresh.
        mRecommendApps = null

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()

        // Unregistering here, paired with the registration in onResume, stops fetch and install
        // callbacks from touching the view while the fragment is not resumed.
        RecommendedAppsModel.getInstance().unregisterObserver(this)
    }

    override fun onResume() {
        super.onResume()

        RecommendedAppsModel.getInstance().registerObserver(this)
        refreshView()
    }
}
