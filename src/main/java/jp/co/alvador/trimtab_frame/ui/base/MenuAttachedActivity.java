/*
 * Adds a slide-out Menu and its terms and settings dialogs to activities built on BaseActivity.
 * The menu is created once in onStart, re-themed and refreshed on each onResume, and opened once
 * when a stored preference flag asks for it. The dialogs use the onCreateDialog and
 * onPrepareDialog pair. Each showing sets a flag for the visible dialog, and onDismiss clears both
 * flags and reports the menu screen to analytics.
 */
package jp.co.alvador.trimtab_frame.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import jp.co.alvador.trimtab_android.Application;
import jp.co.alvador.trimtab_core.util.PreferenceStore;
import jp.co.alvador.trimtab_frame.NonObfuscation;
import jp.co.alvador.trimtab_frame.analytics.AnalyticsScreen;
import jp.co.alvador.trimtab_frame.analytics.AnalyticsTracker;
import jp.co.alvador.trimtab_frame.model.AppSettings;
import jp.co.alvador.trimtab_frame.ui.dialog.SettingDialog;
import jp.co.alvador.trimtab_frame.ui.dialog.TermsDialog;
import jp.co.alvador.trimtab_frame.ui.widget.Menu;

public abstract class MenuAttachedActivity extends BaseActivity
        implements DialogInterface.OnDismissListener, NonObfuscation {

    private Menu mMenu;
    private boolean mShowingDialogEula;
    private boolean mShowingDialogSetting;

    /**
     * The flag is consumed on read. If it is true, the menu is opened unless already open and the
     * flag is reset to false, so the automatic open happens on only one resume; if it is false or
     * missing, nothing happens.
     */
    private void checkAndOpenMenu() {
        Context context = getApplicationContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        PreferenceStore pref = new PreferenceStore(preferences);

        boolean isMenuOpenFlag = pref.getBoolean("PREFKEY_FLAG_MENU_OPEN", false);
        if (isMenuOpenFlag) {
            if (!mMenu.isOpened()) {
                mMenu.open();
            }
            pref.putBooleanAndCommit("PREFKEY_FLAG_MENU_OPEN", false);
        }
    }

    /**
     * Null-safe because mMenu stays unset until onStart.
     */
    protected boolean isMenuOpened() {
        return mMenu == null ? false : mMenu.isOpened();
    }

    protected boolean isShowingDialog() {
        return mShowingDialogEula || mShowingDialogSetting;
    }

    protected boolean isShowingDialogEula() {
        return mShowingDialogEula;
    }

    protected boolean isShowingDialogSetting() {
        return mShowingDialogSetting;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open menu and only reaches the default handling when the menu is
        // closed; mMenu must already exist from onStart.
        if (mMenu.isOpened()) {
            mMenu.close();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mShowingDialogEula = false;
        mShowingDialogSetting = false;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The superclass dialog is kept for ids not handled here and is returned by the default
        // branch.
        Dialog dialog = super.onCreateDialog(id);

        switch (id) {
            // The dialog ids must match those in onPrepareDialog.
            case Menu.DIALOG_TERM: {
                Context appContext = getApplicationContext();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
                // This is the last accepted terms version, or null when none is stored, and it is
                // passed to TermsDialog.
                String eulaVersion = prefs.getString("PREFKEY_VALUE_LATEST_ACCEPTED_TERM_VERISON", null);
                dialog = new TermsDialog(this, eulaVersion);
                // Routing dismissal to this activity's onDismiss is what clears the showing flags.
                dialog.setOnDismissListener(this);
                break;
            }

            case Menu.DIALOG_SETTINGS: {
                dialog = new SettingDialog(this, mSoundManager);
                dialog.setOnDismissListener(this);
                break;
            }

            default:
                break;
        }

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Both flags are cleared whichever dialog closed, and analytics returns to the menu
        // screen.
        mShowingDialogEula = false;
        mShowingDialogSetting = false;

        AnalyticsTracker tracker = ((Application)getApplication()).getAnalyticsTracker();
        tracker.trackScreen(AnalyticsScreen.MENU);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // This runs on every display of a dialog, while onCreateDialog runs only when it is first
        // built, so the flags and screen tracking are set here for each showing.
        super.onPrepareDialog(id, dialog);

        AnalyticsTracker tracker = ((Application)getApplication()).getAnalyticsTracker();

        switch (id) {
            case Menu.DIALOG_TERM: {
                mShowingDialogEula = true;
                tracker.trackScreen(AnalyticsScreen.MENU_TERMS);
                break;
            }

            case Menu.DIALOG_SETTINGS: {
                mShowingDialogSetting = true;
                tracker.trackScreen(AnalyticsScreen.MENU_SETTINGS);
                break;
            }

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppSettings settings = AppSettings.getInstance();
        // mMenu is non-null here because onStart precedes onResume.
        mMenu.setTheme(settings);
        mMenu.refresh();
        checkAndOpenMenu();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The menu is built only once per activity instance, on the first onStart.
        if (mMenu == null) {
            mMenu = Menu.create(this);
            mMenu.setSoundManager(mSoundManager);
        }
    }
}
