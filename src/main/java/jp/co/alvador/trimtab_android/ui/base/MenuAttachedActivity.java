/*
 * Adds a side Menu to a BaseActivity. The menu is created once in onStart and given the sound
 * manager. On each resume its badges and theme are refreshed, and it is opened if a preference
 * flag asks for that. Back closes an open menu instead of leaving the activity. Managed dialog id
 * 65534 builds a TermsDialog from the last accepted term version, and id 65535 builds a
 * SettingDialog. Before either dialog shows, the key callback is switched to that dialog's
 * category, and on dismissal the menu's theme and badges are refreshed.
 */
package jp.co.alvador.trimtab_android.ui.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.view.View;

import jp.co.alvador.trimtab_android.NonObfuscation;
import jp.co.alvador.trimtab_android.ui.dialog.SettingDialog;
import jp.co.alvador.trimtab_android.ui.dialog.TermsDialog;
import jp.co.alvador.trimtab_android.ui.keyevent.AnalyticsKeyEventCallback;
import jp.co.alvador.trimtab_android.ui.widget.Menu;
import jp.co.alvador.trimtab_android.util.Preferences;

/**
 * サイドメニューバーを付加するActivity。
 */
public abstract class MenuAttachedActivity extends BaseActivity implements NonObfuscation {

    /** 表示するサイドメニュー。 */
    private Menu mMenu;

    @Override
    public void onBackPressed() {
        // An open menu consumes the Back press; the default Back behaviour runs only when the menu
        // is closed.
        if (mMenu.isOpen()) {
            mMenu.close();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * インストールアプリの起動メニューをクリックしたときの動作。
     *
     * @param view アプリのアイコン部分のビュー。
     */
    public void onClickMenuApplication(View view) {
        // The view's tag must be non-null; its string form is the application code passed to the
        // store page.
        String applicationCode = view.getTag().toString();
        Menu.openStorePage(this, applicationCode);
    }

    /**
     * メインメニューのボタンをクリックしたときの動作。
     *
     * @param view メニューのボタン部分。
     */
    public void onClickMenuFunction(View view) {
        String menuKey = view.getTag().toString();
        // The tag's string form is the menu key that Menu dispatches on.
        mMenu.onMenuItemSelected(this, menuKey);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Any id other than the two handled below returns whatever the superclass created.
        Dialog dialog = super.onCreateDialog(id);
        switch (id) {
        case 65534:
            // TODO これって継承だけでできるんじゃ？存在チェックし行くなら保持もする必要ないし
            String termVersion = Preferences.getString("PREFKEY_VALUE_LATEST_ACCEPTED_TERM_VERISON", (String) null);
            dialog = new TermsDialog(this, termVersion);
            break;
        case 65535:
            dialog = new SettingDialog(this, mSoundManager);
            break;
        }
        return dialog;
    }

    /**
     * ダイアログが表示される前に呼ばれる。
     */
    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // The dismiss listener is replaced each time the dialog is prepared, so exactly one is
        // attached per showing.
        dialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                mMenu.setTheme(getCurrentTheme());
                mMenu.updateNewBadges();
            }
        });

        // TODO 以降の処理もすべてDialogのクラスの独自処理だと思うのでDialogのクラス内に持っていく
        switch (id) {
        case 65534:
            final TermsDialog termsDialog = (TermsDialog) dialog;
            termsDialog.prepare();
            // From here on, the activity's key presses are reported under the terms dialog's
            // category.
            setKeyEventCallBack(new AnalyticsKeyEventCallback(termsDialog.getAnalyticsCategory()));
            break;
        case 65535:
            setKeyEventCallBack(new AnalyticsKeyEventCallback("MenuSetting"));
            break;
        }

    }

    protected abstract String getAnalyticsCategory();

    @Override
    protected void onResume() {
        super.onResume();
        mMenu.updateNewBadges();
        mMenu.setTheme(getCurrentTheme());
        // Runs after the badges and theme are refreshed, so the menu is current when it opens.
        checkAndOpenMenu();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again after every stop, so the null check keeps the menu and its sound
        // manager from being created more than once per instance.
        if (mMenu == null) {
            // TODO これもdispachKeyEventの時点でnullになっている可能性がないのでは危険？
            mMenu = Menu.create(this);
            mMenu.setSoundManager(mSoundManager);
        }
    }

    /**
     * 起動時にメニューが開かれたままか確認して、開かれていたら開く
     * メニューオープン後はフラグを 'false' に初期化する
     *
     * FIXME 全てのActivityの共通の処理なのでBaseActivityに持って行く
     */
    private void checkAndOpenMenu() {
        if (Preferences.getBoolean("PREFKEY_FLAG_MENU_OPEN", false)) {
            if (!mMenu.isOpen()) {
                mMenu.open();
            }
            // The flag is cleared once it has been honoured, so only one resume reacts to it; an
            // already open menu is left as it is.
            Preferences.putBoolean("PREFKEY_FLAG_MENU_OPEN", false);
        }
    }

}
