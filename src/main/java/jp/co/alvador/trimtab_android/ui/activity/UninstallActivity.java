/*
 * Lists apps from the content URI given by UriFactory. From an entry it can open the system
 * uninstall screen or a points dialog built from that row's columns. The uninstall screen is
 * started with request code 4 and the chosen package kept in pendingPackage. When it returns,
 * onActivityResult checks the installed packages and marks the row is_uninstalled through the
 * content resolver. If the app is not yet registered, onCreate binds RegistrationService. onResume
 * then attaches the listener and starts registration, and onPause detaches it. The connection is
 * unbound when registration completes or the activity is destroyed. Registration error callbacks
 * show a status on the notification view if character data is still absent after reloading.
 */
package jp.co.alvador.trimtab_android.ui.activity;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_android.analytics.AnalyticsTracker;
import jp.co.alvador.trimtab_android.data.AsyncLoader;
import jp.co.alvador.trimtab_android.data.QueryHelper;
import jp.co.alvador.trimtab_android.service.RegistrationService;
import jp.co.alvador.trimtab_android.ui.base.BaseDialog;
import jp.co.alvador.trimtab_android.ui.base.BaseListActivity;
import jp.co.alvador.trimtab_android.ui.component.CharacterImageComponent;
import jp.co.alvador.trimtab_android.ui.component.HelpHandler;
import jp.co.alvador.trimtab_android.ui.custom.UninstallFirstLaunchDialog;
import jp.co.alvador.trimtab_android.ui.custom.UriFactory;
import jp.co.alvador.trimtab_android.ui.dialog.NoPointDialog;
import jp.co.alvador.trimtab_android.ui.dialog.PointDialog;
import jp.co.alvador.trimtab_android.ui.dialog.ReportErrorDialog;
import jp.co.alvador.trimtab_android.ui.widget.NotificationView;
import jp.co.alvador.trimtab_android.util.AppUtil;
import jp.co.alvador.trimtab_android.util.CharacterManager;
import jp.co.alvador.trimtab_android.util.Preferences;
import jp.co.alvador.trimtab_android.util.UserAction;
import jp.co.alvador.trimtab_core.device.InstalledPackages;

public class UninstallActivity extends BaseListActivity implements
        RegistrationService.RegistrationListener {
	/**
	 * Started in onCreate and cancelled in onDestroy.
	 */
	private AsyncLoader registrationTask;
	/**
	 * Runs the list query against UriFactory's URI; cancelled in onDestroy.
	 */
	private QueryHelper dataLoader;
    NotificationView notificationView;
    CharacterImageComponent homeButtonAnimator;

    /** HELPボタン. */
    private HelpHandler helpHandler;

    /**
     * Package name of the app whose uninstall screen is open, kept from startUninstall until the
     * matching result arrives.
     */
    String pendingPackage;

    /** 初回起動用ダイアログ. */
    UninstallFirstLaunchDialog firstLaunchDialog;
    /** エラーダイアログ. */
    ReportErrorDialog errorDialog;
    /** ポイントダイアログ. */
    BaseDialog pointsDialog;

    /**
     * Non-null only while registration is pending: set in onCreate when the app is unregistered
     * and nulled in onRegistrationCompleted. Every other use is guarded by a null check.
     */
    private RegistrationService.RegistrationConnection registrationConnection;

    /** 初回データ読み込み済み判定用フラグ. */
    boolean listLoaded;

    /** 指定IDのアプリのアンインストール画面を開く. */
    void startUninstall(final long id) {
        // Appends the row id to the list URI, so id 12 queries the single row at that URI ending
        // in /12. Nothing happens unless exactly one row comes back.
        final Cursor cursor = managedQuery(ContentUris.withAppendedId(UriFactory.getUri(this),
                id), null, null, null, null);
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            // Assigning pendingPackage inside the argument records the package before the
            // uninstall screen opens, so onActivityResult knows which app to check.
            final Uri uri = Uri.fromParts("package", pendingPackage = cursor.getString(cursor.getColumnIndex("package_name")),
                    null);
            // Request code 4 is the value onActivityResult tests for.
            startActivityForResult(new Intent("android.intent.action.DELETE", uri), 4);
        }
    }

    /** 指定IDのアプリのポイントダイアログを表示する. */
    void showPointDialog(final long id) {
        // Unlike startUninstall, this query asks for UriFactory's projection so the score columns
        // below are present.
        final Cursor cursor = managedQuery(ContentUris.withAppendedId(UriFactory.getUri(this),
                id), UriFactory.getProjection(), null, null, null);
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            final String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
            final int pointIndex = cursor.getColumnIndex("point");
            // A null point column means the row has no score, so the dialog without points is
            // used. Otherwise the point and the four ratios are read into a PointDialog.
            if (cursor.isNull(pointIndex)) {
                pointsDialog = new NoPointDialog(this, packageName, mSoundManager);
            } else {
                final int point = cursor.getInt(pointIndex);
                final double launchFrequency = cursor.getDouble(cursor.getColumnIndex("launch_frequency"));
                final double batterySaving = cursor.getDouble(cursor.getColumnIndex("battery_saving"));
                final double popularity = cursor.getDouble(cursor.getColumnIndex("popularity"));
                final double applicationSize = cursor.getDouble(cursor.getColumnIndex("application_size"));
                pointsDialog = new PointDialog(this, packageName, point, launchFrequency, batterySaving,
                        popularity, applicationSize, mSoundManager);
            }
            // The row id goes to the dismiss listener so it knows which entry the dialog was for.
            pointsDialog.setOnDismissListener(new PointDialogDismissListener(this, id));
            pointsDialog.show();
        }
    }

    /** 読み込み中表示を隠す. */
    void hideProgress() {
        // INVISIBLE keeps the spinner's layout space, unlike the GONE used for the empty view.
        findViewById(R.id.pb_uninstall).setVisibility(View.INVISIBLE);
    }

    /** 初回起動ダイアログ表示中か. */
    boolean isFirstLaunchDialogShowing() {
        // False both when no dialog was created on this resume and when it has been dismissed.
        return firstLaunchDialog != null && firstLaunchDialog.isShowing();
    }

    /** リスト表示(うにょーんとなるアニメーション付き). */
    void showListWithAnimation() {
        final ListView lv = getListView();
        // The second startAnimation replaces the first, so the list slides up from 800 px below
        // over 700 ms. It is made visible only after the animation is set.
        final TranslateAnimation listAnimation1 = new TranslateAnimation(0, 0, 0, 800);
        listAnimation1.setDuration(0);
        listAnimation1.setFillAfter(true);
        lv.startAnimation(listAnimation1);
        final TranslateAnimation listAnimation2 = new TranslateAnimation(0, 0, 800, 0);
        listAnimation2.setDuration(700);
        listAnimation2.setFillAfter(true);
        lv.startAnimation(listAnimation2);
        lv.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        helpHandler.onActivityResult(requestCode);
        // Results with other codes, or a second result after pendingPackage was cleared, are
        // ignored for uninstall handling.
        if (requestCode == 4 && pendingPackage != null) {
            // インストール済みパッケージ一覧に無ければアンインストール完了
            final boolean isUninstalled = !InstalledPackages.getInstance(this).getPackageNames()
                    .contains(pendingPackage);
            if (isUninstalled) {
                AnalyticsTracker.track("Uninstall", "ok");

                // SE
                mSoundManager.play(R.raw.uninstall);

                helpHandler.onUserAction(UserAction.Type.UNINSTALL);

                // データ更新
                final String packageName = pendingPackage;
                final Uri uri = UriFactory.getUri(this);
                final ContentValues values = new ContentValues();
                values.put("is_uninstalled", 1);
                // Builds "package_name = ?", so only rows for the removed package are flagged,
                // using a bound argument.
                final String where = String.format("%s = ?", "package_name");
                getContentResolver().update(uri, values, where, new String[] { packageName });

            } else {
                AnalyticsTracker.track("Uninstall", "cancel");
            }
            // Cleared whether or not the uninstall went through, so a stale package is never
            // rechecked.
            pendingPackage = null;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        setTheme(getCurrentTheme().getStyleId());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uninstall);
        final View footer = LayoutInflater.from(this).inflate(R.layout.common_footer, null);
        ListView mListView = getListView();
        mListView.addFooterView(footer);
        dataLoader = new UninstallQueryHelper(this, this);
        // The query and the loader both start before the help handler and notification view are
        // assigned below. Their callbacks reach this activity through its reference.
        dataLoader.startQuery(UriFactory.getUri(this));
        registrationTask = new UninstallAsyncLoader(this, this, false);
        registrationTask.start();

        // ヘルプハンドラ
        helpHandler = new HelpHandler(this,
                "Uninstall",
                1,
                2,
                3, mSoundManager);

        notificationView = (NotificationView) findViewById(R.id.nv_uninstall_comment_error);

        // アンインストール後ポイント表示用ダイアログ
        pointsDialog = null;

        // データ読み込み状況フラグ初期化
        listLoaded = false;

        // Registration is bound only when needed; a registered app keeps registrationConnection
        // null for the rest of the lifecycle.
        if (!AppUtil.isRegistered()) {
            registrationConnection = new RegistrationService.RegistrationConnection(this);
        	final Intent intent = RegistrationService.createIntent(this);
            bindService(intent, registrationConnection, Context.BIND_AUTO_CREATE);
        }

        // 共通処理設定
        setKeyEventCallBack(new UninstallKeyEventCallback(this));

        // 戻るイベント処理
        ((LinearLayout)findViewById(R.id.ll_uninstall_to_home)).setOnClickListener(new UninstallHomeClickListener(this));

        final TextView emptyView = (TextView) findViewById(android.R.id.empty);
        emptyView.setVisibility(View.GONE);

        notificationView.setSoundManager(mSoundManager);

        // home画像のアニメーション
        final ImageView home = (ImageView) findViewById(R.id.iv_uninstall_to_home);
        homeButtonAnimator = new CharacterImageComponent(this, home);
    }

    @Override
    public void onCriticalRegistrationErrorOccured() {
        // Characters are reloaded first. The error shows only if the character data preference is
        // still missing, and the report dialog is shown only when ReportErrorDialog.shouldShow
        // allows it.
        CharacterManager.loadCharacters(this);
        if (!Preferences.contains("PREFKEY_VALUE_CHARACTER_DATA")) {
            notificationView.showStatus("Uninstall",
            		registrationConnection
                    );
            if (ReportErrorDialog.shouldShow()) {
	            new ReportErrorDialog(this, mSoundManager).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the loader and the query so their results are not delivered after destroy. The
        // service is unbound only if still bound.
        registrationTask.cancel();
        dataLoader.cancel();
        homeButtonAnimator.release();
        if (registrationConnection != null && registrationConnection.isBound()) {
            registrationConnection
                    .unbindFromService();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (registrationConnection != null) {
            // Detaches the listener while paused; onResume reattaches it and restarts
            // registration.
            registrationConnection.removeListener();
        }
        mSoundManager.unload(R.raw.cell, R.raw.uninstall, R.raw.recalculate);
    }

    @Override
    public void onRegistrationCompleted() {
        // After the listener is removed and the service unbound, the null stops onResume from
        // restarting registration and onDestroy from unbinding a second time.
        registrationConnection.removeListener();
        registrationConnection.unbindFromService();
        registrationConnection = null;
        notificationView.setNormalOrUpdate("Uninstall");
    }

    @Override
    public void onRegistrationErrorOccured() {
        // Same check as the critical error, but without the report dialog.
        CharacterManager.loadCharacters(this);
        if (!Preferences.contains("PREFKEY_VALUE_CHARACTER_DATA")) {
            notificationView.showStatus("Uninstall", registrationConnection);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        boolean shown = Preferences
                .getBoolean("PREFKEY_FLAG_FIRST_UNINSTALL_LAUNCH", false);
        if (!shown) {
            firstLaunchDialog = new UninstallFirstLaunchDialog(this, mSoundManager);
            firstLaunchDialog
                    .setOnDismissListener(new UninstallDialogDismissListener(this));
            firstLaunchDialog.show();
            // The flag is set right after show, so the first-launch dialog is shown at most once.
            Preferences.putBoolean("PREFKEY_FLAG_FIRST_UNINSTALL_LAUNCH", true);
        } else {
            // Nulled so isFirstLaunchDialogShowing reports false for later resumes.
            firstLaunchDialog = null;
        }

        // A registered app gets the normal or update state; otherwise the notice is shown.
        if (AppUtil.isRegistered()) {
            notificationView.setNormalOrUpdate("Uninstall");
        } else {
            notificationView.showNotice();
        }

        if (registrationConnection != null) {
            // The listener is added before registration starts, so no callback is missed. This
            // runs on every resume while registration is still pending.
            registrationConnection.addListener();
            registrationConnection.startRegistration();
        }
        // Matches the unload in onPause for cell, uninstall and recalculate.
        mSoundManager.load(R.raw.cell, R.raw.uninstall, R.raw.recalculate, R.raw.get);
    }

}
