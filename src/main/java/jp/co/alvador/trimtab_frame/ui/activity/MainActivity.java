/*
 * Runs the home screen: it builds the layout from resource names, wires the character image,
 * message and collection action components to the shared sound manager, and routes image taps to
 * the other screens. On creation a registered user gets a weight calculation and an applogs
 * restart. An unregistered user instead gets a bound RegistrationService, whose completion
 * callback drops the connection and then starts the calculation. The activity finishes at once
 * unless the terms flag is set; otherwise it starts the background services. Each resume refreshes
 * the background, task image, weight display and notification state, repeats any pending
 * registration request and reports the visible screen.
 */
package jp.co.alvador.trimtab_frame.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import jp.co.alvador.trimtab_android.Application;
import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_core.applogs.ApplogsService;
import jp.co.alvador.trimtab_android.ui.widget.NumberView;
import jp.co.alvador.trimtab_core.util.Logger;
import jp.co.alvador.trimtab_core.util.PreferenceStore;
import jp.co.alvador.trimtab_core.util.UserStore;
import jp.co.alvador.trimtab_frame.analytics.AnalyticsScreen;
import jp.co.alvador.trimtab_frame.analytics.AnalyticsTracker;
import jp.co.alvador.trimtab_frame.annotation.CalledFromView;
import jp.co.alvador.trimtab_frame.model.AppSettings;
import jp.co.alvador.trimtab_frame.service.NoticeNotificationService;
import jp.co.alvador.trimtab_frame.service.RegistrationService;
import jp.co.alvador.trimtab_frame.service.TaskNotificationService;
import jp.co.alvador.trimtab_frame.service.UpdateCheckerService;
import jp.co.alvador.trimtab_frame.service.UpdateRecommendApplicationsService;
import jp.co.alvador.trimtab_frame.ui.base.MenuAttachedActivity;
import jp.co.alvador.trimtab_frame.ui.component.ActionHandler;
import jp.co.alvador.trimtab_frame.ui.component.CharacterImageComponent;
import jp.co.alvador.trimtab_frame.ui.component.MessageComponent;
import jp.co.alvador.trimtab_frame.ui.dialog.ReregistrationDialog;
import jp.co.alvador.trimtab_frame.ui.fragment.DemographicDialogFragment;
import jp.co.alvador.trimtab_frame.ui.widget.NotificationView;
import jp.co.alvador.trimtab_frame.util.AppVersion;
import jp.co.alvador.trimtab_frame.util.CharacterManager;
import jp.co.alvador.trimtab_frame.util.LogStorage;
import jp.co.alvador.trimtab_frame.util.ProcessManager;
import jp.co.alvador.trimtab_frame.util.ResourceHelper;
import jp.co.alvador.trimtab_frame.util.TermsHelper;

/**
 * Home screen activity.
 */
public class MainActivity extends MenuAttachedActivity implements
                                                      RegistrationService.RegistrationListener,
                                                      MessageComponent.MessageComponentListener,
                                                      DemographicDialogFragment.DemographicDialogListener {
    private static final String LOG_TAG = "MainActivity";

    /**
     * Request codes for the screens launched below. Only REQUEST_CODE_OJICHANGE_ACTIVITY is acted
     * on in onActivityResult, and REQUEST_CODE_COLLECTION_GET_ACTIVITY is handed to the
     * ActionHandler instead.
     */
    private static final int REQUEST_CODE_TASK_KILL_ACTIVITY = 1;
    private static final int REQUEST_CODE_UNINSTALL_ACTIVITY = 2;
    private static final int REQUEST_CODE_COLLECTION_ACTIVITY = 3;
    private static final int REQUEST_CODE_COLLECTION_GET_ACTIVITY = 4;
    private static final int REQUEST_CODE_OJICHANGE_ACTIVITY = 5;

    /**
     * Dialog id that onCreateDialog turns into a ReregistrationDialog.
     */
    private static final int DIALOG_REPORT = 1;

    /**
     * Separate private preferences file for this screen. Only the presence of
     * KEY_VERSION_USED_OJI_CHANGE is tested; the version name stored under it is not read back
     * here.
     */
    private static final String PREF_NAME = "MAIN_ACTIVITY";
    private static final String KEY_VERSION_USED_OJI_CHANGE = "KEY_VERSION_USED_OJI_CHANGE";

    /**
     * Default preference store, assigned in onCreate before isTermAccepted or initialize read it.
     */
    private PreferenceStore mPref;
    private ResourceHelper mResAccessor;
    CharacterImageComponent mCharacterImageComponent;
    MessageComponent mMessageComponent;
    private ActionHandler mReleaseCollectionComponent;
    CharacterManager mCharacterManager;
    /**
     * Non-null only while registration is pending: startRegistration sets it and
     * onRegistrationCompleted clears it, and onResume and onDestroy test it.
     */
    private RegistrationService.RegistrationConnection mConnection;
    NotificationView mNotificationView;
    /** The last chart held too few applications to weigh: the recalculation stays offered. */
    boolean mFewCharacters;


    /**
     * Stores the flag that isFirstAccess reads, so after the first run isFirstAccess returns
     * false.
     */
    private void initialize() {
        mPref.putBooleanAndCommit("PREFKEY_FLAG_FIRST_ACCESSED", true);
    }

    /**
     * True while the default store lacks the flag or holds false for it.
     */
    private boolean isFirstAccess() {
        PreferenceStore prefStore = PreferenceStore.getDefault(getApplicationContext());
        return ! prefStore.getBoolean("PREFKEY_FLAG_FIRST_ACCESSED", false);
    }

    /**
     * The new mark stays due until onClickOjichange stores a version name under the key; the
     * stored value itself is never compared.
     */
    private boolean isNeedShowingOjiChangeNewMark() {
        PreferenceStore mainActivityPref = getActivityPreference();
        return ! mainActivityPref.contains(KEY_VERSION_USED_OJI_CHANGE);
    }

    /**
     * A missing flag counts as not accepted, which makes onCreate finish the activity.
     */
    private boolean isTermAccepted() {
        return mPref.getBoolean("PREFKEY_FLAG_TERM_ACCEPTED",
                                              false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = getApplicationContext();

        mResAccessor = new ResourceHelper(context);
        // The layout is looked up by name through ResourceHelper rather than by an R constant.
        setContentView(mResAccessor.getIdentifier("home", "layout"));

        mPref = PreferenceStore.getDefault(context);


        LogStorage.saveLog(getClass()
            .getSimpleName(), this);

        // Character, Number Components
        mCharacterManager = new CharacterManager(this,
            Application.getInstance().getDaoSession());
        // The notification view shares the sound manager and reports back through a
        // CommentCallback that holds this activity.
        mNotificationView = (NotificationView)
            findViewById(mResAccessor.getIdentifier("nv_home_comment_error", "id"));
        mNotificationView.setSoundManager(mSoundManager);
        mNotificationView.setCallback(new CommentCallback(this));

        ImageView character = (ImageView) findViewById(mResAccessor.getIdentifier(
                "iv_character", "id"));
        mCharacterImageComponent = new CharacterImageComponent(context,
                character);

        // Gets REQUEST_CODE_COLLECTION_GET_ACTIVITY and the sound manager, and is then passed to
        // the message component below.
        mReleaseCollectionComponent = new ActionHandler(this,
                REQUEST_CODE_COLLECTION_GET_ACTIVITY, mSoundManager);

        mMessageComponent = new MessageComponent(
            this, mReleaseCollectionComponent,
            mCharacterImageComponent);

        // Registers the three components with the MenuAttachedActivity base class.
        setComponents(mCharacterImageComponent,
            mReleaseCollectionComponent, mMessageComponent);

        // Registered users get the weight calculation and applogs restart at once; others bind
        // RegistrationService, and calculateWeight then waits for onRegistrationCompleted. Both
        // branches run before the terms check below.
        if (UserStore.isRegistered(context)) {
            calculateWeight();
            restartApplogsServiceIfNeeded(context);
        } else {
            startRegistration();
        }

        // finish() only schedules the close, so the steps below are skipped by returning.
        if (! isTermAccepted()) {
            finish();
            return;
        }

        if (isFirstAccess()) {
            initialize();
        }

        // Reached only with accepted terms, so this activity starts no background service while
        // the terms are unaccepted.
        startServices(context);

        // Hides the new mark once the screen has been opened. Only a positive id is passed to
        // findViewById, so a layout without that view is left alone.
        if (! isNeedShowingOjiChangeNewMark()) {
            int id = mResAccessor.getIdId("new_mark_ojichange");
            if (id > 0) {
                findViewById(id).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Called only for registered users, from onCreate.
     */
    private void restartApplogsServiceIfNeeded(Context context) {
        // The order of every ApplogsService caller: consumer key, consumer secret, domain, device.
        ApplogsService.restartIfNeeded(context,
                            UserStore.getKey(context),
                            UserStore.getSecret(context),
                            TermsHelper.getAcceptedTermDomain(context),
                            UserStore.getDeviceId(context));
    }

    private void startRegistration() {
        // The connection is built with this activity, which implements RegistrationListener. It is
        // kept so onResume can repeat the request and the completion callback can tear it down.
        mConnection = new RegistrationService.RegistrationConnection(this);
        this.startAndBindService(RegistrationService.createIntent(this),
            mConnection);
    }

    /**
     * ユーザーによる端末操作が行われた時に呼び出される
     *
     * @param view
     *            イベントが発生したView
     *
     */
    @CalledFromView
    public void onClickImage(View view) {
        // The dispatch key is the tapped view's tag text, compared against string resources; a tag
        // that matches none of them does nothing.
        String tag = view.getTag()
            .toString();
        Resources r = getResources();

        if (tag.equals(r.getString(R.string.tag_home_character))) {
            onClickCharacter();
        } else if (tag.equals(r.getString(R.string.tag_home_task_kill))) {
            onClickTaskKill();
        } else if (tag.equals(r.getString(R.string.tag_home_uninstall))) {
            onClickUninstall();
        } else if (tag.equals(r.getString(R.string.tag_home_collection))) {
            onClickCollection();
        } else if (tag.equals(r.getString(R.string.tag_home_ojichange))) {
            onClickOjichange();
        }
    }

    private void onClickCharacter() {
        // The image reacts first, and the message is refreshed before it is shown; the voice clip
        // plays last.
        mCharacterImageComponent.reactToTouch();
        mMessageComponent.updateMessage();
        mMessageComponent.showMessage();

        mSoundManager.playRawResource("voice");
    }

    private void onClickTaskKill() {
        // Each navigation tap plays the forward sound, then launches its screen for a result under
        // its own request code.
        mSoundManager.playRawResource("forward");
        Intent intent = new Intent(getApplicationContext(),
            TaskKillActivity.class);
        startActivityForResult(intent,
            REQUEST_CODE_TASK_KILL_ACTIVITY);
    }

    private void onClickUninstall() {
        mSoundManager.playRawResource("forward");
        Intent intent = new Intent(getApplicationContext(),
            UninstallActivity.class);
        startActivityForResult(intent,
            REQUEST_CODE_UNINSTALL_ACTIVITY);
    }

    private void onClickCollection() {
        mSoundManager.playRawResource("forward");
        Intent intent = new Intent(getApplicationContext(),
            CollectionCatalogActivity.class);
        startActivityForResult(intent,
            REQUEST_CODE_COLLECTION_ACTIVITY);
    }

    private void onClickOjichange() {
        mSoundManager.playRawResource("forward");
        Intent intent = new Intent(getApplicationContext(),
            PurchaseActivity.class);
        startActivityForResult(intent,
            REQUEST_CODE_OJICHANGE_ACTIVITY);
        // Hides the mark now, and storing the version name makes later onCreate calls hide it as
        // well.
        findViewById(mResAccessor.getIdId("new_mark_ojichange"))
            .setVisibility(View.INVISIBLE);
        setShownOjiChangeNewMark();
    }

    /**
     * Processing to actions of user.
     *
     * @param view
     *            View of event target
     */
    @Override
    @CalledFromView
    public void onClickMessage(View view) {
        mMessageComponent.onClickMessage(view);
    }

    /**
     * Called when the demographic dialog is dismissed. {@inheritDoc}
     *
     * @see DemographicDialogFragment.DemographicDialogListener
     */
    @Override
    public void onDismissDemographicDialog() {
        // Sends the screen view again once the dialog is gone; trackScreen picks whatever is now
        // visible.
        trackScreen();
    }

    @Override
    public void onCompleteDemographicsRegistration() {
        ((Application) this.getApplication()).getAnalyticsTracker()
            .sendDemographicsRegistered();

        // Analytics hears of the registration first, then the message component is told.
        mMessageComponent.onDemographicsRegistered();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Context context = getApplicationContext();

        int menuColorId = AppSettings.getInstance()
            .getMenuColor();
        // The window background follows the AppSettings menu color on every resume, so a changed
        // setting shows on return.
        getWindow().setBackgroundDrawableResource(mResAccessor.getBackgroundDrawableId(menuColorId));

        int count = ProcessManager.countBackgroundApps(this);

        // The task image is picked from the current count of background apps.
        int taskId = mCharacterManager.getTaskImage(count);
        ImageView tv = (ImageView) findViewById(mResAccessor.getIdentifier("iv_home_task", "id"));
        tv.setImageResource(taskId);

        setWeightView();

        // Registered: mFewCharacters chooses a full refresh over a plain visibility update.
        // Unregistered: the recalculate state is shown while registration runs.
        if (UserStore.isRegistered(context)) {
            if (mFewCharacters) {
                mNotificationView.refresh();
            } else {
                mNotificationView.updateVisibility();
            }
        }
        else {
            mNotificationView.showRecalculateState();
        }


        // While registration is pending, each resume re-attaches the listener and sends the
        // request again.
        if (mConnection != null) {
            mConnection.registerListener();
            mConnection.requestRegistration();
        }


        mSoundManager.loadRawResources("cartain", "voice", "recalculate",
                "get");

        trackScreen();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The characters screen may have changed the current character.
        if (requestCode == REQUEST_CODE_OJICHANGE_ACTIVITY) {
            mCharacterImageComponent.resetImage();
        }
    }

    final void setWeightView() {
        ImageView iv = (ImageView) findViewById(mResAccessor.getIdentifier("iv_home_fat_background",
            "id"));
        NumberView weightView = (NumberView) findViewById(mResAccessor.getIdentifier("nv_home_fat",
            "id"));

        // Runs on every resume. The analytics value is the weight truncated to int, so 72.8 is
        // sent as 72; with no weight known, placeholders and the measuring background are shown
        // instead.
        if (mCharacterManager.hasCharacterValue()) {
            float weight = mCharacterManager.getCharacterValue();
            weightView.setNumber(weight);
            iv.setImageResource(mCharacterManager.getBodyBackground(weight));

            ((Application) this.getApplication()).getAnalyticsTracker()
                .sendWeight((int) weight);
        } else {
            weightView.showPlaceholders();
            iv.setImageResource(mCharacterManager.getMeasuringBackground());
        }
    }

    private void trackScreen() {
        AnalyticsTracker analyticsTracker =
            ((Application) getApplication()).getAnalyticsTracker();
        // Exactly one screen view is sent, by priority: terms dialog, settings dialog, open menu,
        // then the home screen.
        if (this.isShowingDialogEula()) {
            analyticsTracker.sendScreenView(AnalyticsScreen.MENU_TERMS);
        } else if (this.isShowingDialogSetting()) {
            analyticsTracker.sendScreenView(AnalyticsScreen.MENU_SETTINGS);
        } else if (this.isMenuOpened()) {
            analyticsTracker.sendScreenView(AnalyticsScreen.MENU);
        } else {
            analyticsTracker.sendScreenView(AnalyticsScreen.HOME);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the character manager started by calculateWeight. The registration connection is
        // disconnected only while it is still bound.
        mCharacterManager.stop();

        if (mConnection != null &&
            mConnection.isBound()) {
            mConnection.handleDisconnect();
        }
    }

    private void setShownOjiChangeNewMark() {
        PreferenceStore activityPref = getActivityPreference();
        // Any version name marks the screen as seen; isNeedShowingOjiChangeNewMark checks only
        // whether the key exists.
        activityPref.putStringAndCommit(KEY_VERSION_USED_OJI_CHANGE, AppVersion.getVersionName(this));
    }

    private PreferenceStore getActivityPreference() {
        // Builds a fresh wrapper over the private MAIN_ACTIVITY file on each call.
        return new PreferenceStore(this.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE));
    }

    private void startServices(Context context) {
        // Each of the four services is checked and started independently, so only the ones not
        // already running are started.
        if (! TaskNotificationService.isRunning(context)) {
            Logger.info(LOG_TAG, "TaskNotificationService START");
            Intent intent =
                new Intent(context, TaskNotificationService.class);
            startService(intent);
        }

        if (! UpdateCheckerService.isServiceRunning(context)) {
            Logger.info(LOG_TAG, "UpdateCheckerService START");
            Intent intent =
                new Intent(context, UpdateCheckerService.class);
            startService(intent);
        }

        if (! NoticeNotificationService.isRunning(context)) {
            Logger.info(LOG_TAG, "NoticeNotificationService START");
            Intent intent =
                new Intent(context, NoticeNotificationService.class);
            startService(intent);
        }

        if (! UpdateRecommendApplicationsService.isServiceRunning(context)) {
            Logger.info(LOG_TAG, "UpdateRecommendApplicationsService START");
            Intent intent =
                new Intent(context, UpdateRecommendApplicationsService.class);
            startService(intent);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids other than DIALOG_REPORT fall back to the base class's dialog.
        Dialog dialog = super.onCreateDialog(id);
        switch(id) {
        case DIALOG_REPORT:
            dialog = new ReregistrationDialog(this, mSoundManager);
            break;
        }
        return dialog;
    }

    /**
     * 計測処理。結果はコールバックされる。
     */
    void calculateWeight() {
        // The recalculate state stays shown until the WeightCallback delivers the result.
        mNotificationView.showRecalculateState();

        WeightCallback weightCallback = new WeightCallback(this);

        mCharacterManager.start(weightCallback);
    }

    @Override
    public void onRegistrationCompleted() {

        // The listener is removed and the service unbound before mConnection is cleared. Clearing
        // it stops onResume from repeating the request and makes onDestroy skip the unbind.
        mConnection.unregisterListener();
        mConnection.handleDisconnect();
        mConnection = null;
        calculateWeight();
    }

    @Override
    public void onRegistrationErrorOccured() {
        // Acts only while no weight is known; once a weight exists, the error does not replace its
        // display with the re-registration prompt.
        if (! mCharacterManager.hasCharacterValue()) {
            mNotificationView.setReregistrationOrUpdate(mConnection);
        }
    }

    @Override
    public void onCriticalRegistrationErrorOccured() {
        if (! mCharacterManager.hasCharacterValue()) {
            mNotificationView.setReregistrationOrUpdate(mConnection);

            // A critical error may also raise the dialog, subject to
            // ReregistrationDialog.shouldShow.
            if (ReregistrationDialog.shouldShow(getApplicationContext())) {
                new ReregistrationDialog(this, mSoundManager).show();
            }
        }
    }
}
