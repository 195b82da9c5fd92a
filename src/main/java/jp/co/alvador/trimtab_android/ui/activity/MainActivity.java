/*
 * Runs the home screen. onCreate binds the views and then branches on registration: a registered
 * device computes the character's weight at once, while an unregistered one binds
 * RegistrationService and waits for the listener callbacks below. It then sends analytics
 * dimensions, closes the screen if the terms flag is unset, starts the resident services and wires
 * the click handlers. mConnection is shared state: it is non-null only while registration is
 * pending and is nulled in onRegistrationCompleted. onResume and onPause attach and detach the
 * registration listener and load and unload the same three sounds as matched pairs.
 */
package jp.co.alvador.trimtab_android.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.alvador.trimtab_android.Application;
import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_android.analytics.AnalyticsTracker;
import jp.co.alvador.trimtab_android.model.CharacterMessage;
import jp.co.alvador.trimtab_android.service.NoticeNotificationService;
import jp.co.alvador.trimtab_android.service.RegistrationService;
import jp.co.alvador.trimtab_android.service.TaskNotificationService;
import jp.co.alvador.trimtab_android.service.UpdateCheckerService;
import jp.co.alvador.trimtab_android.ui.base.MenuAttachedActivity;
import jp.co.alvador.trimtab_android.ui.component.CharacterImageComponent;
import jp.co.alvador.trimtab_android.ui.dialog.ReportErrorDialog;
import jp.co.alvador.trimtab_android.ui.keyevent.KeyEventCallback;
import jp.co.alvador.trimtab_android.ui.widget.NotificationView;
import jp.co.alvador.trimtab_android.ui.widget.NumberView;
import jp.co.alvador.trimtab_android.util.AppUtil;
import jp.co.alvador.trimtab_android.util.CharacterManager;
import jp.co.alvador.trimtab_android.util.CharacterMessageManager;
import jp.co.alvador.trimtab_android.util.CollectionCounter;
import jp.co.alvador.trimtab_android.util.Preferences;
import jp.co.alvador.trimtab_android.util.TaskCounter;
import jp.co.alvador.trimtab_core.applogs.ApplogsService;

/**
 * ホーム画面のActivityです。
 *
 */
public class MainActivity extends MenuAttachedActivity
        implements RegistrationService.RegistrationListener {

    /**
     * エラー報告ダイアログのID。
     */
    private static final int DIALOG_REPORT = 1;

    /**
     *  アンインストールActivityから戻ってくるときのrequest code。
     */
    private static final int REQUEST_CODE_UNINSTALL_ACTIVITY = 2;

    /**
     *  キル実行Activityから戻ってくるときのrequest code。
     */
    private static final int REQUEST_CODE_TASK_KILL_ACTIVITY = 1;
    private static final int REQUEST_CODE_ALUBM_ACTIVITY = 3;

    /**
     * ホーム画面のSharedPreferences名
     */
    public static final String PREFERENCE_NAME = "HOME_ACTIVITY";

    /**
     * アプリのキャラをタップしたかのSharedPreferencesキー.
     */
    public static final String PREFKEY_CLIDKED_CHARACTER = "PREFKEY_CLIDKED_CHARACTER";

    /**
     * Analyticsトラッカーに送る画面のカテゴリ。
     */
    private static final String ANALYTICS_CATEGORY = "Home";

    /**
     * 通知を表示するビュー。
     */
    NotificationView mNotificationView;

    /**
     * キャラクター画像を表示するコンポーネント。
     */
    CharacterImageComponent mCharacterImageComponent;

    /**
     * サービス接続オブジェクト。
     */
    private RegistrationService.RegistrationConnection mConnection;

    /**
     * ホーム画面のメッセージを管理します。
     */
    CharacterMessageManager mMessageManager;

    /**
     * キャラを表示するImageViewです。
     */
    private ImageView mCharacterImageView;

    /**
     * キャラクターデータ管理クラスです。
     */
    CharacterManager mCharacterManager;

    /**
     * Category string that the base activity uses for this screen's analytics; the same constant
     * also labels events, key callbacks and status views below.
     */
    @Override
    protected String getAnalyticsCategory() {
        return ANALYTICS_CATEGORY;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);

        AppUtil.setScreenName(getClass().getSimpleName(), this);

        mMessageManager = new CharacterMessageManager(this);
        mCharacterManager = CharacterManager.getInstance(this);

        mNotificationView = (NotificationView) findViewById(R.id.nv_home_comment_error);
        mCharacterImageView = (ImageView) findViewById(R.id.iv_home_character);
        mCharacterImageComponent = new CharacterImageComponent(this, mCharacterImageView);

        // Registered devices go straight to the weight calculation. Otherwise mConnection is
        // created and bound here, and the work is deferred until onRegistrationCompleted; onResume
        // later adds the listener and starts registration on this connection.
        if (AppUtil.isRegistered()) {
            calculateWeight();
            restartApplogsServiceIfNeeded(getApplicationContext());
        } else {
            mConnection = new RegistrationService.RegistrationConnection(this);
            startAndBindService(RegistrationService.createIntent(this), mConnection);
        }

        final String appVersion = AppUtil.getVersionName(this);

        // トラッカーに送信。
        // カスタムディメンジョン3にアプリバージョンを送信。
        AnalyticsTracker.trackCustomDimension(3, "Version", appVersion, 2);

        // コレクション所持数を取得
        new CollectionCounter(getApplicationContext());
        // The CollectionCounter instance above is not kept; the count is read through the static
        // getCount after construction, so construction must come first.
        String analyticsCollectionNum = CollectionCounter.getCount() + "";
        // トラッカーに送信。
        // カスタムディメンジョン４にコレクション所持数を送信。
        AnalyticsTracker.trackCustomDimension(4, "Collection Num", analyticsCollectionNum, 2);

        // 使用条件未同意の場合、アプリ終了。
        boolean isTermAccepted = Preferences.getBoolean("PREFKEY_FLAG_TERM_ACCEPTED", false);
        // This check runs after the registration service and analytics calls above, so those still
        // happen when the terms were never accepted; finishing and returning skips the services,
        // click handlers and key callback below.
        if (!isTermAccepted) {
            finish();
            return;
        }

        // Runs only while the first-access flag is false. It sends the install day as yyyy/MM/dd
        // and the current task count, then sets the first-access and task-notification flags so
        // later launches skip this block.
        boolean isFirstAccess = Preferences.getBoolean("PREFKEY_FLAG_FIRST_ACCESSED", false);
        if (!isFirstAccess) {
            Date installDate = new Date();
            SimpleDateFormat installDataFormat = new SimpleDateFormat("yyyy/MM/dd");
            String analyticsDate = installDataFormat.format(installDate);

            // トラッカーに送信。
            // カスタムディメンジョン2にインストール日を送信。
            AnalyticsTracker.trackCustomDimension(2, "Install Date", analyticsDate, 1);

            // 初回起動時のイベントのみ。
            // Analyticsにバージョン情報をつけて送信。
            AnalyticsTracker.trackEventWithValue(
                    ANALYTICS_CATEGORY, "task_num",
                    appVersion, TaskCounter.getCount(this));

            // Preferencesに初回起動しフラグを格納する。
            Preferences.putBoolean("PREFKEY_FLAG_FIRST_ACCESSED", true);
            Preferences.putBoolean("PREFKEY_FLAG_TASK_NOTIFICATION", true);
        }

        // The resident services are started with the application context rather than the activity.
        final Context context = Application.getContext();
        startServices(context);

        setOnClickImages();

        setOnClickActivities();

        setOnClickCharacter();

        // The finger hint is shown until the character has been tapped once;
        // putCharacterClickedLog stores that tap under the same preference key.
        if (!isClickedCharacter()) {
            findViewById(R.id.iv_home_finger).setVisibility(View.VISIBLE);
        }

        setKeyEventCallBack(new KeyEventCallback(ANALYTICS_CATEGORY));

        // The notification view plays its sounds through this activity's sound manager, which
        // onResume and onPause load and unload.
        mNotificationView.setSoundManager(mSoundManager);
    }

    /**
     * キャラをタップしたかを示すフラグ値を返す.
     *
     * @return タップしたかどうかを示すフラグ値
     */
    private boolean isClickedCharacter() {
        // Reads from the screen's own preference file, not the shared Preferences store; returns
        // false until putCharacterClickedLog has run.
        SharedPreferences pref = getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);
        return pref.getBoolean(PREFKEY_CLIDKED_CHARACTER, false);
    }

    /**
     * 常駐サービスが起動していなければ起動する.
     *
     * @param context サービス起動に使うコンテキスト
     */
    private void startServices(final Context context) {
        // Each service is started only when its isRunning check reports false, so repeated
        // home-screen launches do not start an already running service again.
        if (!TaskNotificationService.isRunning(context)) {
            AppUtil.logInfo("TrimtabAndroid", "TaskNotificationService START");
            startService(new Intent(context, TaskNotificationService.class));
        }
        if (!UpdateCheckerService.isRunning(context)) {
            AppUtil.logInfo("TrimtabAndroid", "UpdateCheckerService START");
            startService(new Intent(context, UpdateCheckerService.class));
        }
        if (!NoticeNotificationService.isRunning(context)) {
            AppUtil.logInfo("TrimtabAndroid", "NoticeNotificationService START");
            startService(new Intent(context, NoticeNotificationService.class));
        }
    }

    /**
     * ホーム画面のタイルにクリック計測を設定する.
     */
    private void setOnClickImages() {
        // Only attaches analytics click tracking to these three views; navigation for other tiles
        // is set in setOnClickActivities.
        AnalyticsTracker.trackClick(findViewById(R.id.iv_home_task), ANALYTICS_CATEGORY, "task");
        AnalyticsTracker.trackClick(findViewById(R.id.iv_home_scales), ANALYTICS_CATEGORY, "scales");
        AnalyticsTracker.trackClick(findViewById(R.id.nv_home_fat), ANALYTICS_CATEGORY, "weight");
    }

    /**
     * 各ボタンをタップされた場合の動作を設定する.
     */
    private void setOnClickActivities() {
        // タスクキル画面へ遷移させる処理を実装。
        final View gotoKillImage = findViewById(R.id.iv_home_task_kill);
        gotoKillImage.setOnClickListener(new OnClickTaskKillListener(this));

        // アンインストール画面へ遷移させる処理を実装。
        final View showUninstallImage = findViewById(R.id.iv_home_uninstall);
        showUninstallImage.setOnClickListener(new OnClickUninstallListener(this));

        // コレクション図鑑画面へ遷移させる処理を実装。
        final View showCollectionImage = findViewById(R.id.iv_home_collection);
        showCollectionImage.setOnClickListener(new OnClickCollectionListener(this));
    }

    /**
     * キャラがタップされて行われる処理を設定する.
     */
    private void setOnClickCharacter() {
        mCharacterImageView.setOnClickListener(new OnClickCharacterListener(this) );
    }

    /**
     * 体重表示を行います。
     */
    void calculateWeight() {
        // The notice is shown before the asynchronous calculation starts.
        // WeightCalculationCallback receives this activity so that the result can be applied to
        // its views. This method is called from onCreate when registered and from
        // onRegistrationCompleted.
        mNotificationView.showNotice();

        final WeightCalculationCallback callback = new WeightCalculationCallback(this);
        mCharacterManager.calculateWeight(callback);
    }

    /**
     * 体重表示のセットを行います。
     */
    final void setWeightView() {
        final ImageView backgroundImage = (ImageView) findViewById(R.id.iv_home_fat_background);
        final NumberView weightNumberView = (NumberView) findViewById(R.id.nv_home_fat);

        // Without stored character data the weight is unknown, so placeholders and the measuring
        // background are shown instead.
        if (Preferences.contains("PREFKEY_VALUE_CHARACTER_DATA")) {
            final float weight = mCharacterManager.getWeight();
            weightNumberView.setNumber(weight);

            final int backgroundResource;
            // Background bands: below 80 is low, 80 up to but not including 100 is middle, and 100
            // or more is high; for example 79.9 gives low, 80 gives middle and 100 gives high.
            if (weight < 80) {
                backgroundResource = R.drawable.bkg_home_body_low;
            } else if (weight < 100) {
                backgroundResource = R.drawable.bkg_home_body_middle;
            } else {
                backgroundResource = R.drawable.bkg_home_body_high;
            }
            backgroundImage.setImageResource(backgroundResource);

        } else {
            weightNumberView.showPlaceholders();
            backgroundImage.setImageResource(R.drawable.bkg_home_body_measuring);
        }
    }

    /**
     * キャラをタップ済みかの情報を持つSharedPreferencesに書き込む.
     */
    final void putCharacterClickedLog() {
        SharedPreferences pref = getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);
        SharedPreferences.Editor edtr = pref.edit();
        edtr.putBoolean(PREFKEY_CLIDKED_CHARACTER, true);
        // commit writes synchronously, so a later isClickedCharacter in this process reads true.
        edtr.commit();
    }

    /**
     * ホーム画面のつぶやきを表示します。
     */
    final void checkAndShowCharacterMessage() {
        // The character's message is suppressed whenever the error notification view is visible,
        // even if the manager has a message.
        final boolean showingError = mNotificationView.getVisibility() == TextView.VISIBLE;
        final TextView helpComment = (TextView) findViewById(R.id.ftv_home_comment_help);

        final CharacterMessage message = mMessageManager.getMessage();
        // With no message, or while an error is showing, the bubble is hidden; otherwise its text,
        // background and click listener are all taken from the same message.
        if (!showingError && message != null) {
            helpComment.setVisibility(TextView.VISIBLE);
            helpComment.setText(message.getText());

            helpComment.setBackgroundResource(message.getBackgroundResourceId());
            setMessageClicklistener(message);
        } else {
            helpComment.setVisibility(TextView.GONE);
        }
    }

    /**
     * Gathers the API key, secret, device id and the domain of the latest accepted terms, which is
     * null if none is stored, and leaves to ApplogsService whether a restart is needed.
     */
    private void restartApplogsServiceIfNeeded(final Context context) {
        final String apiKey = AppUtil.getApplicationKey();
        final String apiSecret = AppUtil.getApplicationSecret();
        final String currentTermDomainName = Preferences.getString("PREFKEY_VALUE_DOMAIN_OF_LATEST_ACCEPTED_TERM", null);
        final String deviceId = AppUtil.getDeviceId();

        ApplogsService.restartIfNeeded(context, apiKey, apiSecret, currentTermDomainName, deviceId);
    }

    @Override
    public void onRegistrationCompleted() {
        // The listener is removed and the service unbound before mConnection is nulled; after
        // that, onResume, onPause and onDestroy skip all connection handling.
        mConnection.removeListener();
        mConnection.unbindFromService();
        mConnection = null;

        calculateWeight();
    }

    @Override
    public void onRegistrationErrorOccured() {
        // The error status appears only when no character data is stored yet; a device with
        // earlier data keeps its current display.
        if (!Preferences.contains("PREFKEY_VALUE_CHARACTER_DATA")) {
            mNotificationView.showStatus(ANALYTICS_CATEGORY, mConnection);
        }
    }

    @Override
    public void onCriticalRegistrationErrorOccured() {
        // Same rule as the non-critical error, plus the report dialog when
        // ReportErrorDialog.shouldShow allows it.
        if (!Preferences.contains("PREFKEY_VALUE_CHARACTER_DATA")) {
            mNotificationView.showStatus(ANALYTICS_CATEGORY, mConnection);
            if (ReportErrorDialog.shouldShow()) {
                new ReportErrorDialog(this, mSoundManager).show();
            }
        }
    }

    /**
     * つぶやきをタップした場合の処理。
     *
     * @param message 表示中のつぶやき。
     */
    private void setMessageClicklistener(final CharacterMessage message) {
        // A new listener bound to the current message replaces any earlier one, so a tap always
        // refers to the message being shown.
        final MessageClickListener clickListener = new MessageClickListener(this, message);
        findViewById(R.id.ftv_home_comment_help).setOnClickListener(clickListener);
    }

    /**
     * つぶやきを非表示にしてメッセージを破棄します。
     */
    private void setCharacterMessageInvisible() {
        ((TextView) findViewById(R.id.ftv_home_comment_help)).setVisibility(TextView.GONE);
        // Called on every onResume, so the message is both hidden and discarded each time the
        // screen returns.
        mMessageManager.clearMessage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The window background follows the current theme on each resume, so a theme change made
        // on another screen is picked up.
        getWindow().setBackgroundDrawableResource(getCurrentTheme().getBackgroundResourceId());

        // タスクキルImageViewの画像を設定する。
        // タスク数に応じて画像を切り替える。
        final int taskCount = TaskCounter.getCount(this);
        final int[] imageTable = new int[] {
                R.drawable.img_home_task_0, R.drawable.img_home_task_1,
                R.drawable.img_home_task_2, R.drawable.img_home_task_3,
                R.drawable.img_home_task_4, R.drawable.img_home_task_5
        };
        // A negative task count is rejected with an exception instead of being mapped to an image.
        if (taskCount < 0) {
            throw new IllegalArgumentException("Negative count is invalid.");
        }

        final int imageIndex;
        // Counts above the last index are clamped: 0 to 5 select their own image, while 7 uses
        // index 5.
        if (taskCount > imageTable.length - 1) {
            imageIndex = imageTable.length - 1;
        } else {
            imageIndex = taskCount;
        }
        final ImageView taskImage = (ImageView) findViewById(R.id.iv_home_task);
        taskImage.setImageResource(imageTable[imageIndex]);

        setWeightView();
        // Registered devices get the normal or update notification; unregistered ones keep the
        // notice shown while registration is pending.
        if (AppUtil.isRegistered()) {
            mNotificationView.setNormalOrUpdate(ANALYTICS_CATEGORY);
        } else {
            mNotificationView.showNotice();
        }

        // A pending registration reattaches its listener, which onPause removed, and is started
        // again on each resume.
        if (mConnection != null) {
            mConnection.addListener();
            mConnection.startRegistration();
        }

        setCharacterMessageInvisible();

        // 使用する音をロードする
        mSoundManager.load(R.raw.cartain, R.raw.voice, R.raw.recalculate);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mConnection != null) {
            // Detaching while paused stops registration callbacks from touching the views until
            // onResume attaches the listener again.
            mConnection.removeListener();
        }
        // 使用する音を解放する
        mSoundManager.unload(R.raw.cartain, R.raw.voice, R.raw.recalculate);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // These releases run even when onCreate finished early because of the terms check, since
        // both objects are created before that check.
        mCharacterManager.release();
        mCharacterImageComponent.release();

        // Unbinds only if registration never completed; onRegistrationCompleted has already
        // unbound and nulled the connection.
        if (mConnection != null && mConnection.isBound()) {
            mConnection.unbindFromService();
        }
    }

    /**
     * フォーカスを得たときにキャラクターのアニメーションを開始させます。
     *
     * @param hasFocus フォーカスがあるかどうかのフラグ値
     */
    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The animation is restarted each time the window gains focus, for example after a dialog
        // closes; losing focus starts nothing.
        if (hasFocus) {
            mCharacterImageComponent.startAnimation();
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = super.onCreateDialog(id);
        switch (id) {
        // The report dialog is removed on dismissal, so each later showDialog builds a new
        // ReportErrorDialog instead of reusing the old one.
        case DIALOG_REPORT:
            dialog = new ReportErrorDialog(this, mSoundManager);
            dialog.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(final DialogInterface dialog) {
                    removeDialog(DIALOG_REPORT);
                }
            });
            break;
        default:
            break;
        }
        // Ids other than DIALOG_REPORT return whatever the superclass created.
        return dialog;
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        dialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                removeDialog(DIALOG_REPORT);
            }
        });

        switch (id) {
        case DIALOG_REPORT:
            // While the report dialog is being prepared, key events are tracked under the
            // "ReportError" category instead of the home category.
            setKeyEventCallBack(new KeyEventCallback("ReportError"));
            break;
        default:
            break;
        }
    }
}
