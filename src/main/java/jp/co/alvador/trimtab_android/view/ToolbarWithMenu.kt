/*
 * Turns a sliding drawer into the app's toolbar menu, where opening or closing the drawer plays a
 * sound and flips an arrow icon. The open and close listeners are registered once at construction.
 * Menu rows get their click handlers only when setActivity runs. Each row then opens a dialog,
 * starts an activity or opens the privacy policy URL. The stored activity supplies the fragment
 * manager for the dialogs and is passed to every sound call.
 */
package jp.co.alvador.trimtab_android.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import jp.co.alvador.trimtab_android.AppIds
import jp.co.alvador.trimtab_android.R
import jp.co.alvador.trimtab_android.activity.BaseActivity
import jp.co.alvador.trimtab_android.activity.ThemeActivity
import jp.co.alvador.trimtab_android.activity.TutorialActivity
import jp.co.alvador.trimtab_android.dialog.LineRecommendDialogFragment
import jp.co.alvador.trimtab_android.dialog.SettingDialog
import jp.co.alvador.trimtab_android.dialog.TermsDialog
import jp.co.alvador.trimtab_android.model.SoundManager

class ToolbarWithMenu @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : MultiDirectionSlidingDrawer(context, attrs, defStyle) {

    companion object {
        private const val FRAGMENT_TAG_SETTING_DIALOG = "setting_dialog"
        private const val FRAGMENT_TAG_TERMS_DIALOG = "terms_dialog"
        private const val FRAGMENT_TAG_LINE_RECOMMEND_DIALOG = "line_recommend_dialog"
        private const val DEGREES_180 = 180f
        private const val ARROW_ANIMATION_DURATION_MILLIS = 300
    }

    /**
     * Stays null until setActivity is called; sounds played before then receive null.
     */
    private var activity: Activity? = null

    /**
     * Listeners are attached at construction, so the first drawer open or close already animates.
     */
    init {
        setup()
    }

    private fun setup() { //矢印の動き
        setOnDrawerOpenListener(object : MultiDirectionSlidingDrawer.OnDrawerOpenListener {
            override fun onDrawerOpened() {
                SoundManager.getInstance().play(activity, R.raw.cartain)
                val arrowUp = findViewById(R.id.toolbar_arrow_up) as ImageView
                val arrowDown = findViewById(R.id.toolbar_arrow_down) as ImageView
                // Pivots at the arrow's centre: a 48x48 px arrow turns about (24, 24), so it flips
                // in place instead of swinging around its top-left corner.
                val animation = RotateAnimation(0f, DEGREES_180,
                        (arrowDown.width / 2).toFloat(),
                        (arrowDown.height / 2).toFloat())
                animation.duration = ARROW_ANIMATION_DURATION_MILLIS.toLong()
                // The rotation is not kept once it ends, so the rotated arrow snaps back to its
                // start pose; swapping visibility leaves the opposite arrow showing, which looks
                // like the flip held.
                animation.setAnimationListener(object : ToolbarWithMenu.ArrowAnimationListener() {
                    override fun onAnimationEnd(animation: Animation) {
                        arrowDown.visibility = View.INVISIBLE
                        arrowUp.visibility = View.VISIBLE
                    }
                })
                arrowDown.startAnimation(animation)
            }
        })

        setOnDrawerCloseListener(object : MultiDirectionSlidingDrawer.OnDrawerCloseListener {
            override fun onDrawerClosed() {
                SoundManager.getInstance().play(activity, R.raw.cartain)
                val arrowUp = findViewById(R.id.toolbar_arrow_up) as ImageView
                val arrowDown = findViewById(R.id.toolbar_arrow_down) as ImageView
                // Mirrors the open case, rotating the up arrow about its own centre and then
                // showing the down arrow again.
                val animation = RotateAnimation(0f, DEGREES_180,
                        (arrowUp.width / 2).toFloat(),
                        (arrowUp.height / 2).toFloat())
                animation.duration = ARROW_ANIMATION_DURATION_MILLIS.toLong()
                animation.setAnimationListener(object : ToolbarWithMenu.ArrowAnimationListener() {
                    override fun onAnimationEnd(animation: Animation) {
                        arrowDown.visibility = View.VISIBLE
                        arrowUp.visibility = View.INVISIBLE
                    }
                })
                arrowUp.startAnimation(animation)
            }
        })
    }

    private fun onClickSettings() {
        SoundManager.getInstance().play(activity, R.raw.forward)
        // Requires the activity passed to setActivity to be a BaseActivity; any other activity
        // makes this cast throw.
        val fragmentManager = (activity as BaseActivity).supportFragmentManager
        val settingDialog = SettingDialog()
        settingDialog.show(fragmentManager, FRAGMENT_TAG_SETTING_DIALOG)
    }

    private fun onClickTheme() {
        SoundManager.getInstance().play(activity, R.raw.forward)
        context.startActivity(Intent(context, ThemeActivity::class.java))
    }

    private fun onClickTerms() {
        SoundManager.getInstance().play(activity, R.raw.forward)
        // Shows the dialog under its own tag, so the fragment manager can find it by that tag.
        val dialog = TermsDialog.newInstance(true)
        dialog.show((activity as BaseActivity).supportFragmentManager,
                FRAGMENT_TAG_TERMS_DIALOG)
    }

    private fun onClickTutorial() {
        SoundManager.getInstance().play(activity, R.raw.forward)
        // Launches from the view's context rather than the stored activity, as the theme entry
        // also does.
        context.startActivity(TutorialActivity.newIntent(context, true))
    }

    private fun onClickRecommend() {
        SoundManager.getInstance().play(activity, R.raw.forward)
        val fragmentManager = (activity as BaseActivity).supportFragmentManager
        val lineRecommendDialog = LineRecommendDialogFragment()
        lineRecommendDialog.show(fragmentManager, FRAGMENT_TAG_LINE_RECOMMEND_DIALOG)
    }

    /**
     * Unlike the other entries, no sound plays here; the URL comes from a string resource and
     * opens in whichever app handles ACTION_VIEW.
     */
    private fun onClickPrivacy() {
        val url = context.getString(R.string.link_privacy_policy)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        context.startActivity(intent)
    }

    /**
     * Empty start and repeat callbacks let each arrow listener override only onAnimationEnd.
     */
    private abstract class ArrowAnimationListener : Animation.AnimationListener {

        abstract override fun onAnimationEnd(animation: Animation)

        override fun onAnimationRepeat(animation: Animation) {
        }

        override fun onAnimationStart(animation: Animation) {
        }

    }

    /**
     * Must run after the menu rows are inflated as children of this view, or the lookups find
     * nothing. Calling it again stores the new activity and replaces each row's click listener.
     */
    fun setActivity(activity: Activity) {
        this.activity = activity

        val settings = findViewById(AppIds.MenuIds.btn_menu_settings) as RelativeLayout
        settings.setOnClickListener { onClickSettings() }

        val theme = findViewById(AppIds.MenuIds.btn_menu_theme) as RelativeLayout
        theme.setOnClickListener { onClickTheme() }

        val terms = findViewById(AppIds.MenuIds.btn_menu_terms) as RelativeLayout
        terms.setOnClickListener { onClickTerms() }

        val tutorial = findViewById(AppIds.MenuIds.btn_menu_tutorial) as RelativeLayout
        tutorial.setOnClickListener { onClickTutorial() }

        val recommend = findViewById(AppIds.MenuIds.btn_menu_recommend) as RelativeLayout
        recommend.setOnClickListener { onClickRecommend() }

        val privacy = findViewById(AppIds.MenuIds.btn_menu_privacy) as RelativeLayout
        privacy.setOnClickListener { onClickPrivacy() }
    }

}
