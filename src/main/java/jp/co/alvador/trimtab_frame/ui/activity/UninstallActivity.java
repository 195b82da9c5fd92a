/*
 * Shows the apps listed under the chart content URI, with an ad footer, and lets the user open a
 * detail dialog or start the system uninstall for a row. launchUninstallIntent stores the package
 * in pendingPackageName and starts the uninstall prompt. onActivityResult then checks whether the
 * package is gone, marks its row uninstalled, and triggers the UNINSTALL action and sound. A
 * first-launch dialog fragment keeps the list hidden until it is dismissed, after which
 * updateListVisibility slides the list in. While the user is unregistered, a bound registration
 * service reports back through the listener callbacks, which update notificationView.
 */
package jp.co.alvador.trimtab_frame.ui.activity;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import jp.co.alvador.trimtab_android.Application;
import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_core.util.AppInfoCache;
import jp.co.alvador.trimtab_core.util.PreferenceStore;
import jp.co.alvador.trimtab_core.util.UserStore;
import jp.co.alvador.trimtab_frame.analytics.AnalyticsScreen;
import jp.co.alvador.trimtab_frame.loader.ContentUpdater;
import jp.co.alvador.trimtab_frame.loader.TermsQueryLoader;
import jp.co.alvador.trimtab_frame.model.AppSettings;
import jp.co.alvador.trimtab_frame.service.RegistrationService;
import jp.co.alvador.trimtab_frame.ui.base.BaseActivity;
import jp.co.alvador.trimtab_frame.ui.base.BaseDialog;
import jp.co.alvador.trimtab_frame.ui.component.ActionHandler;
import jp.co.alvador.trimtab_frame.ui.component.ActionHandler.ActionType;
import jp.co.alvador.trimtab_frame.ui.component.CharacterImageComponent;
import jp.co.alvador.trimtab_frame.ui.dialog.ReregistrationDialog;
import jp.co.alvador.trimtab_frame.ui.dialog.ScoredAppDetailDialog;
import jp.co.alvador.trimtab_frame.ui.dialog.SimpleAppDetailDialog;
import jp.co.alvador.trimtab_frame.ui.fragment.TaskKillDialogFragment;
import jp.co.alvador.trimtab_frame.ui.fragment.TaskKillDialogFragment.FragmentDialogListener;
import jp.co.alvador.trimtab_frame.ui.widget.NotificationView;
import jp.co.alvador.trimtab_frame.util.CharacterManager;
import jp.co.alvador.trimtab_frame.util.ChartQueryHelper;
import jp.co.alvador.trimtab_frame.util.ResourceHelper;

/**
 * Displays list of uninstall-targets.
 */
public class UninstallActivity extends BaseActivity implements RegistrationService.RegistrationListener, FragmentDialogListener {

    /**
     * onActivityResult matches REQUEST_UNINSTALL; REQUEST_COLLECTION_GET is passed to the
     * ActionHandler.
     */
    private static final int REQUEST_UNINSTALL = 1;
    private static final int REQUEST_COLLECTION_GET =        2;
    /**
     * SLIDE_DURATION is the slide-in time in milliseconds; SLIDE_DISTANCE is the vertical offset
     * in pixels from which the list starts.
     */
    private static final int SLIDE_DURATION = 700;
    private static final int SLIDE_DISTANCE = 800;

    ListView listView;
    private View progressView;
    private View emptyTextView; // no contents

    /**
     * Non-null only between launchUninstallIntent and the matching onActivityResult, which clears
     * it whatever the outcome.
     */
    private String pendingPackageName; // setted when launch uninstallIntent
    private AdView adView;

    /**
     * AdsID for AdsMob
     */
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    private ContentUpdater listLoader;

    NotificationView notificationView;
    CharacterImageComponent characterController;
    private ActionHandler statusHandler;

    private TermsQueryLoader uninstallLoader;

    CharacterManager characterManager;
    ReregistrationDialog registrationDialog;
    private RegistrationService.RegistrationConnection registrationConnection;

    /**
     * Replaced on each showAppDetail call; null until the first detail dialog is built.
     */
    BaseDialog detailDialog; //UNSTALL詳細画面

    /**
     * Set false in onCreate; onDialogDismissed refreshes the list only while this is true.
     */
    boolean slideShown;

    /**
     * While non-null, isFragmentShowing is true and updateListVisibility keeps the list hidden.
     */
    private TaskKillDialogFragment uninstallFragment; // set while the first-launch dialog is shown

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Context appContext = getApplicationContext();
        //apply theme
        int theme = AppSettings.getInstance().getThemeId();
        // The stored theme setting is mapped to a style resource and applied before super.onCreate
        // and setContentView, so the inflated views pick it up.
        ResourceHelper helper = new ResourceHelper(appContext);
        setTheme(helper.getThemeId(theme));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.uninstall);
        listView = (ListView) findViewById(android.R.id.list);
        progressView = findViewById(R.id.progress);
        emptyTextView = findViewById(R.id.text_empty);
        emptyTextView.setVisibility(View.GONE);
        // The footer is inflated without a parent and the ad is placed in its ad_parent. Adding it
        // as a list footer makes the ListView wrap its adapter in a HeaderViewListAdapter.
        View footerView = LayoutInflater.from(this).inflate(R.layout.view_ad_with_transparent_area, null);
        ViewGroup adParent = (ViewGroup) footerView.findViewById(R.id.ad_parent);
        adView = createAdView();
        if (adView != null) {
            adParent.addView(adView);
        }
        listView.setEmptyView(findViewById(android.R.id.empty));
        listView.addFooterView(footerView);

        // setup registraiton
        characterManager = new CharacterManager(this, Application.getInstance().getDaoSession());

        // Both loaders are started here and stopped in onDestroy; the uninstall loader is given
        // the same chart URI that row queries use.
        uninstallLoader = new UninstallLoader(this, this, appContext);
        uninstallLoader.start(ChartQueryHelper.buildChartUri(this));
        listLoader = new ListLoader(this, this, false);
        listLoader.start();
        // The handler shares the base activity's sound manager and later receives the UNINSTALL
        // action from onActivityResult.
        statusHandler = new ActionHandler(this, REQUEST_COLLECTION_GET, super.mSoundManager);
        // キャラクタをクリックしてコメントを出す機能の準備
        ImageView characterImage = (ImageView) findViewById(R.id.iv_character);
        characterController = new CharacterImageComponent(appContext, characterImage);
        setComponents(characterController, statusHandler);
        notificationView = (NotificationView) findViewById(R.id.nv_uninstall_comment_error);
        detailDialog = null;
        slideShown = false;

        // bind registration service when not registered yet
        if (!UserStore.isRegistered(appContext)) {
            // The connection exists only while the user is unregistered. onResume then registers
            // the listener and requests registration, and onRegistrationCompleted drops it.
            registrationConnection = new RegistrationService.RegistrationConnection(this);
            bindService(RegistrationService.createIntent(this), registrationConnection, Context.BIND_AUTO_CREATE);
        }

        //「ホームに戻るボタン」をクリックしたときのアクション設定
        setupHomeButton();

        notificationView.setSoundManager(mSoundManager);
    }

    private void setupHomeButton() {
        // 「ホームに戻るボタン」のクリックイベント追加
        ((LinearLayout) findViewById(R.id.ll_uninstall_to_home)).setOnClickListener(new HomeClickListener(this));
    }

    // initialize adView
    private AdView createAdView() {
        if ("GooglePlay".endsWith("apppass")) {
            return null;
        }
        // A medium-rectangle ad is built with the fixed unit id, and its load request is sent
        // before the view is attached to the footer.
        AdView adView = new AdView(this);
        adView.setAdUnitId(AD_UNIT_ID);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        return adView;
    }

    /**
     * True from the fragment's creation in onResume until onDialogDismissed clears the field.
     */
    private boolean isFragmentShowing() {
        return uninstallFragment != null;
    }

    /**
     * showing progress or list(when exists listContents)
     */
    final void updateListVisibility() {
        // 表示条件
        // - ダイアログが表示されていなければ
        progressView.setVisibility(View.GONE);

        //リストを表示
        if (isFragmentShowing()) {
            // While the first-launch dialog is up the list stays hidden; onDialogDismissed calls
            // back in once it closes.
            listView.setVisibility(View.GONE);
        } else {

            // The wrapped adapter is unwrapped so the ad footer is not counted. For example, zero
            // rows plus the footer gives a count of 0, which shows the empty text instead of the
            // list.
            ListAdapter adapter = listView.getAdapter();
            if(adapter instanceof HeaderViewListAdapter) {
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }
            int listItemCount = adapter.getCount();
            if (listItemCount > 0) {
                slideInList();
                emptyTextView.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.GONE);
                emptyTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * launch uninstall intent
     * @param rowId applications table's row_id
     */
    void launchUninstallIntent(long rowId) {
        // The row id is appended to the chart URI; for example, rowId 42 queries that URI with /42
        // added.
        Uri uri = ContentUris.withAppendedId(ChartQueryHelper.buildChartUri(this), rowId);
        Cursor cursor = managedQuery(uri, null, null, null, null);
        // Any count other than exactly one, such as a removed row, returns without starting an
        // uninstall or setting pendingPackageName.
        if (cursor.getCount() != 1) {
            return;
        }
        cursor.moveToFirst();
        pendingPackageName = cursor.getString(cursor.getColumnIndex("package_name"));

        // A package: URI with ACTION_DELETE opens the system uninstall prompt, and its result
        // comes back to onActivityResult under REQUEST_UNINSTALL.
        Uri packageUri = Uri.fromParts("package", pendingPackageName, null);
        Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
        startActivityForResult(intent, REQUEST_UNINSTALL);
    }

    /***
     * list was invisibled while fragement, then when dialog was dismissed, slide it
     */
    private void slideInList() {
        // initial position for list
        TranslateAnimation slideUp = new TranslateAnimation(0, 0, 0, SLIDE_DISTANCE);
        // This zero-length animation, with fill-after, first jumps the list SLIDE_DISTANCE pixels
        // down. The next startAnimation replaces it and moves the list from 800 back to 0 over 700
        // ms.
        slideUp.setDuration(0);
        slideUp.setFillAfter(true);
        listView.startAnimation(slideUp);

        // slide in
        slideUp = new TranslateAnimation(0, 0, SLIDE_DISTANCE, 0);
        slideUp.setDuration(SLIDE_DURATION);
        slideUp.setFillAfter(true);
        listView.startAnimation(slideUp);

        // The list may have been left GONE by an earlier hidden state, so it is made visible for
        // the animation to be seen.
        listView.setVisibility(View.VISIBLE); //invisibleにしているので
    }

    /**
     * show detail dialog of a package
     * @param rowId application id
     */
    void showAppDetail(long rowId) {
        Uri uri = ContentUris.withAppendedId(ChartQueryHelper.buildChartUri(this), rowId);

        Cursor cursor = managedQuery(uri, ChartQueryHelper.getColumns(), null, null, null);

        // A missing or duplicated row returns silently, so no dialog appears and detailDialog
        // keeps its previous value.
        if (cursor.getCount() != 1) {
            return;
        } else {
            cursor.moveToFirst();
            String packageName = cursor.getString(cursor.getColumnIndex("package_name"));

            int columnPoint = cursor.getColumnIndex("point");
            // A null point selects the simple dialog, which shows only the package name. Otherwise
            // the scored dialog gets the point and four metrics, with application_size passed in
            // the memory-usage position.
            if (cursor.isNull(columnPoint)) {
                detailDialog = new SimpleAppDetailDialog(this, packageName, mSoundManager);
            } else {
                int point = cursor.getInt(columnPoint);
                double launchFrequency = cursor.getDouble(cursor.getColumnIndex("launch_frequency"));
                double batterySaving = cursor.getDouble(cursor.getColumnIndex("battery_saving"));
                double popularity = cursor.getDouble(cursor.getColumnIndex("popularity"));
                double memoryUsage = cursor.getDouble(cursor.getColumnIndex("application_size"));
                detailDialog = new ScoredAppDetailDialog(
                        this,
                        packageName,
                        point,
                        launchFrequency,
                        batterySaving,
                        popularity,
                        memoryUsage,
                        mSoundManager);
            }
            // The dismiss listener is given the row id, tying the dialog's closing back to this
            // row.
            detailDialog.setOnDismissListener(new DetailDismissListener(this, rowId));
            detailDialog.show();
            ((Application) getApplication()).getAnalyticsTracker().trackScreen(AnalyticsScreen.UNINSTALL_DETAIL);
        }
    }

    /**
     * アプリを消去した情報をDBに保持
     *
     * @param packageName パッケージ名
     */
    private void markUninstalled(String packageName) {
        // The update goes to the whole chart URI rather than a row URI, so every row with this
        // package name gets is_uninstalled = 1.
        Uri uri = ChartQueryHelper.buildChartUri(this);

        ContentValues values = new ContentValues();
        values.put("is_uninstalled", 1);
        // The package name is quoted into the selection with no selection args; for example,
        // com.example.app yields package_name = 'com.example.app'.
        String where = String.format("%s = '%s'", "package_name", packageName);
        getContentResolver().update(uri, values, where, null);
    }

    /**
     * called when uninstall intent was finished
     * @param requestCode uninstall intent or not
     * @param resultCode resultcode
     * @param data data from calling intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 同時起動されたアプリの終了を受けて呼び出される
        if (requestCode == REQUEST_UNINSTALL && pendingPackageName != null) {
            // The result code is ignored; removal is judged only by whether the package is absent
            // from the package list fetched from AppInfoCache. If the user cancelled, the package
            // is still listed and nothing below runs.
            boolean hasUninstalled = !AppInfoCache.getInstance(this).fetchPackageNames(true).contains(pendingPackageName);
            getApplicationContext();
            if (hasUninstalled) {
                mSoundManager.playRawResource("uninstall");
                statusHandler.handleAction(ActionType.UNINSTALL);
                markUninstalled(pendingPackageName);
            }
            // Cleared on both paths so that a later result with this request code does not act on
            // a stale package.
            pendingPackageName = null;
        }
    }

    /**
     * called when the first-launch dialog was dismissed
     */
    @Override
    public void onDialogDismissed(String dialogTag) {
        // The screen is tracked on every dismissal, even ones that the tag check below ignores.
        trackScreen();
        FragmentManager fm = getSupportFragmentManager();
        //dismissed dialog was from uninstallFragment
        boolean calledByUninstall = uninstallFragment != null && fm.findFragmentByTag("Uninstall") != null;
        if (!calledByUninstall) return; // not from("Uninstall") fragment

        mSoundManager.playRawResource("back");
        // Clearing the field makes isFragmentShowing false, so updateListVisibility can show the
        // list.
        uninstallFragment = null;

        // 表示条件
        // - 出現アニメーションが終了している
        // - ダイアログが消えている
        if (slideShown) {
            // Skipped while slideShown is false, which leaves the list hidden after the dialog
            // closes.
            updateListVisibility();
        }
    }

    /**
     * 起動後処理
     */
    @Override
    protected void onResume() {
        super.onResume();
        Context appContext = getApplicationContext();
        PreferenceStore pref = PreferenceStore.getDefault(appContext);
        // The flag is written before the shouldShow check, so the dialog can appear only on the
        // first resume where the flag was unset, and shouldShow still has the final say.
        if (!pref.getBoolean("PREFKEY_FLAG_FIRST_UNINSTALL_LAUNCH", false)) {
            pref.putBooleanAndCommit("PREFKEY_FLAG_FIRST_UNINSTALL_LAUNCH", true);
            if (TaskKillDialogFragment.shouldShow(getApplicationContext(), "Uninstall")) {
                uninstallFragment = new TaskKillDialogFragment();
                uninstallFragment.show(getSupportFragmentManager(), "Uninstall");
            }
        }

        // A registered user gets the normal notification state; otherwise the view shows the
        // recalculating state.
        if (UserStore.isRegistered(appContext)) {
            notificationView.updateVisibility();
        } else {
            notificationView.showRecalculateState();
        }
        // The listener is registered here and unregistered in onPause, and registration is
        // requested again on each resume until it completes.
        if (registrationConnection != null) {
            registrationConnection.registerListener();
            registrationConnection.requestRegistration();
        }
        
        if (adView != null) {
            adView.resume();
        }
        // These sounds are loaded on every resume; onPause unloads three of them but leaves "get"
        // loaded.
        mSoundManager.loadRawResources("cell", "uninstall", "recalculate", "get");
        trackScreen();
    }

    final void trackScreen() {
        ((Application) getApplication()).getAnalyticsTracker().trackScreen(AnalyticsScreen.UNINSTALL);
    }

    @Override
    public void onRegistrationCompleted() {
        // After completion the connection is released and nulled, so onResume, onPause and
        // onDestroy skip it from then on.
        registrationConnection.unregisterListener();
        registrationConnection.handleDisconnect();
        registrationConnection = null;
        notificationView.updateVisibility();
    }

    @Override
    public void onRegistrationErrorOccured() {
        // Errors are shown only while no character value is stored.
        if (!characterManager.hasCharacterValue()) {
            // The view receives the connection so it can offer a retry.
            notificationView.setReregistrationOrUpdate(registrationConnection);
        }
    }

    @Override
    public void onCriticalRegistrationErrorOccured() {
        // when Activity-Registration fails, show dialog
        if (!characterManager.hasCharacterValue()) {
            // On a critical failure the retry notice is set as for ordinary errors, and a
            // reregistration dialog is also shown when ReregistrationDialog.shouldShow allows it.
            notificationView.setReregistrationOrUpdate(registrationConnection);
            if (ReregistrationDialog.shouldShow(getApplicationContext())) {
                // and show dialog
                new ReregistrationDialog(this, mSoundManager).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The ad is destroyed before super.onDestroy, and the loaders are stopped after it.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
        listLoader.stop();
        uninstallLoader.stop();
        //サービス切断
        if (registrationConnection != null && registrationConnection.isBound()) {
            // Disconnect runs only while the service is still bound, because the connection may
            // exist after binding has ended.
            registrationConnection.handleDisconnect();
        }
    }
    
    @Override
    protected void onPause() {
        if (adView != null) {
            // The ad is paused before super.onPause, mirroring the resume order in onResume.
            adView.pause();
        }
        super.onPause();
        if (registrationConnection != null) {
            registrationConnection.unregisterListener();
        }
        mSoundManager.unloadRawResources("cell", "uninstall", "recalculate");
    }
}
