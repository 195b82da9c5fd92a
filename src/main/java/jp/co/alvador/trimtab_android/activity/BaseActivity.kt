/*
 * Base activity that wraps its context with Calligraphy, forwards the start, resume, pause and
 * stop callbacks to the components that subclasses register, and recolours the window and common
 * views from the current setting's app theme. It observes SettingModel between onStart and onStop,
 * and CollectionModel between onResume and onPause. On each resume it may send the user to
 * UsageAccessActivity instead, ending this task. Setting changes re-theme the activity and push
 * theme, character and visibility state into the application component. Each collection count
 * change opens a CollectionGetDialogFragment.
 */
package jp.co.alvador.trimtab_android.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import jp.co.alvador.trimtab_android.Application
import jp.co.alvador.trimtab_android.R
import jp.co.alvador.trimtab_android.activity.component.BaseActivityComponent
import jp.co.alvador.trimtab_android.entity.Setting
import jp.co.alvador.trimtab_android.dialog.CollectionGetDialogFragment
import jp.co.alvador.trimtab_android.model.CollectionModel
import jp.co.alvador.trimtab_android.model.SettingModel
import jp.co.alvador.trimtab_android.model.SoundManager
import jp.co.alvador.trimtab_android.util.UsageStatsUtil
import jp.co.alvador.trimtab_android.value.Collection
import jp.co.alvador.trimtab_android.character.Theme
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

open class BaseActivity : AppCompatActivity(), SettingModel.Observer, CollectionModel.Observer {

    /**
     * Lifecycle callbacks are forwarded in insertion order; onCreate replaces this list, so
     * components must be added after super.onCreate.
     */
    private var components = mutableListOf<BaseActivityComponent>()

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        components = mutableListOf()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The sound is only played; returning the super result leaves the normal back handling
            // in place.
            SoundManager.instance.play(this, R.raw.back)
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        for (component in components) {
            component.onPause()
        }
        // Pairs with the registration at the end of onResume.
        CollectionModel.sInstance.unregisterObserver(this)
    }

    override fun onResume() {
        super.onResume()
        // Components are resumed before the usage-access check, so they run even when the activity
        // is about to redirect and finish.
        for (component in components) {
            component.onResume()
        }
        // The check applies only on Lollipop and above, and subclasses can turn it off by
        // overriding isEnabledUsageStatsPermissionCheck.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
            && isEnabledUsageStatsPermissionCheck()
            && !UsageStatsUtil.isUsageStatsAllowed(this)
        ) {
            val intent = Intent(this, UsageAccessActivity::class.java)
            // CLEAR_TASK with NEW_TASK removes every activity in the current task, so back from
            // the access screen does not return here.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
            // Returning skips theming and the collection observer registration for this resume.
            return
        }
        val setting = SettingModel.getInstance().get(this).app
        applyTheme(setting)
        CollectionModel.sInstance.registerObserver(this)
    }

    override fun onStart() {
        super.onStart()
        for (component in components) {
            component.onStart()
        }
        // Setting updates are observed for the whole visible period, wider than the
        // resume-to-pause window used for collections.
        SettingModel.getInstance().registerObserver(this)
    }

    override fun onStop() {
        super.onStop()
        for (component in components) {
            component.onStop()
        }
        SettingModel.getInstance().unregisterObserver(this)
    }

    /**
     * Subclasses return false to skip the usage-access redirect in onResume.
     */
    protected open fun isEnabledUsageStatsPermissionCheck(): Boolean {
        return true
    }

    protected fun addComponent(component: BaseActivityComponent) {
        components.add(component)
    }

    private fun applyTheme(theme: Theme) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // One dark colour is used for the status bar, the navigation bar and the optional
            // bkg_dark view.
            val colorId = theme.getDarkColorId(this)
            window.statusBarColor = ContextCompat.getColor(this, colorId)
            window.navigationBarColor = ContextCompat.getColor(this, colorId)
            val darkView = findViewById<View>(R.id.bkg_dark)
            darkView?.setBackgroundColor(ContextCompat.getColor(this, colorId))
        }

        // Toolbar, menu and footer may be absent from a layout, so each is updated only when
        // found; the footer uses the toolbar background.
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar?.setBackgroundResource(theme.getToolbarBackgroundId(this))

        val menu = findViewById<ViewGroup>(R.id.menu)
        menu?.setBackgroundResource(theme.getMenuBackgroundId(this))

        val footer = findViewById<View>(R.id.footer)
        footer?.setBackgroundResource(theme.getToolbarBackgroundId(this))

        // The content root is always present, so it is not null-checked.
        val content = findViewById<ViewGroup>(android.R.id.content)
        content.setBackgroundResource(theme.getBackgroundId(this))
    }

    override fun onSettingUpdated(setting: Setting) {
        val theme = setting.app
        applyTheme(theme)

        // Keeps the application-level component in step with the new setting.
        val component = (application as Application).getComponent()
        component.setTheme(theme)
        component.setCharacterType(setting.character)
        component.setEnabled(setting.isEnabled)
        component.setVisible(setting.isVisible)
    }

    override fun onCollectionCountUpdated(collection: Collection, count: Int) {
        val component = (application as Application).getComponent()
        component.setCollectedKinds(CollectionModel.sInstance.getCollectedKinds(this))
        val theme = SettingModel.getInstance().get(this).app
        // A count of 1 means this collection was just obtained for the first time, so isFirst is
        // true; a count of 2 or more gives false.
        val isFirst = count == 1
        val fragment = CollectionGetDialogFragment.create(collection, theme, isFirst)
        // The dialog is added with an empty tag rather than through show().
        supportFragmentManager.beginTransaction().add(fragment, "").commit()
    }
}
