/*
 * Shows the apps running in the background in a list that slides in once loading finishes, with an
 * ad in the list footer and a character view driven by an action handler. onCreate starts a
 * LoadTasksTask, which lists the apps off the UI thread and hands the result to the adapter on the
 * UI thread. refreshVisibility then picks between the list and the empty message, and keeps the
 * list hidden while the first-launch dialog is open. When that dialog is dismissed it runs again
 * if loading has finished, so the list appears whichever of the two finishes last.
 */
package jp.co.alvador.trimtab_frame.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

import java.util.List;

import jp.co.alvador.trimtab_android.Application;
import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_core.util.PreferenceStore;
import jp.co.alvador.trimtab_frame.analytics.AnalyticsScreen;
import jp.co.alvador.trimtab_frame.model.AppSettings;
import jp.co.alvador.trimtab_frame.model.RunningApp;
import jp.co.alvador.trimtab_frame.service.TaskNotificationService;
import jp.co.alvador.trimtab_frame.ui.adapter.TaskListAdapter;
import jp.co.alvador.trimtab_frame.ui.component.ActionHandler;
import jp.co.alvador.trimtab_frame.ui.component.CharacterImageComponent;
import jp.co.alvador.trimtab_frame.ui.base.BaseActivity;
import jp.co.alvador.trimtab_frame.ui.fragment.TaskKillDialogFragment;
import jp.co.alvador.trimtab_frame.util.NotificationManager;
import jp.co.alvador.trimtab_frame.util.ProcessManager;
import jp.co.alvador.trimtab_frame.util.ResourceHelper;

public class TaskKillActivity extends BaseActivity implements
        TaskKillDialogFragment.FragmentDialogListener {
    /**
     * Request code handed to ActionHandler in onCreate.
     */
    private static final int REQUEST_COLLECTION_GET = 1;
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    /**
     * Starting vertical offset of the slide-in, in pixels, since TranslateAnimation's float
     * constructor takes absolute values.
     */
    private static final int SLIDE_DISTANCE = 800;

    /**
     * アクションハンドラ。
     */
    private ActionHandler actionHandler;

    /**
     * キャラクタービュー。
     */
    CharacterImageComponent characterView;

    /**
     * リスト表示領域。
     */
    private ListView taskList;

    /**
     * 空メッセージ表示領域。
     */
    private View emptyView;

    /**
     * タスクロードの完了状態。
     */
    private boolean loaded;

    /**
     * タスクロード。破棄時に取り消す。
     */
    private LoadTasksTask loadTask;

    /**
     * 広告ビュー。
     */
    private AdView adView;

    /**
     * プログレスバーの表示領域。
     */
    private View progressView;

    /**
     * Non-null only while the first-launch dialog created in onResume is showing; hasDialog and
     * refreshVisibility read it to keep the list hidden.
     */
    private TaskKillDialogFragment dialogFragment;

    /**
     * Loads the background apps on a pool thread and fills the adapter on the UI thread; onDestroy
     * cancels it, and a cancelled AsyncTask skips onPostExecute.
     */
    private class LoadTasksTask extends AsyncTask<Context, Void, List<RunningApp>> {

        private final TaskListAdapter adapter;

        public LoadTasksTask(TaskListAdapter adapter) {
            super();
            this.adapter = adapter;
        }

        @Override
        protected List<RunningApp> doInBackground(Context... contexts) {
            return loadTasks(contexts);
        }

        protected List<RunningApp> loadTasks(Context... contexts) {
            // Only the first argument is used; onCreate passes the activity itself.
            return ProcessManager.listBackgroundApps(contexts[0]);
        }

        @Override
        protected void onPostExecute(List<RunningApp> result) {
            onTasksLoaded(result);
        }

        /**
         * Runs on the UI thread after onCreate has returned, so characterView and the other fields
         * set late in onCreate already exist here.
         */
        protected void onTasksLoaded(List<RunningApp> result) {
            loaded = true;
            adapter.setTasks(result);
            adapter.notifyDataSetChanged();
            characterView.finishLoading();
            characterView.resetImage();
            refreshVisibility();
        }
    }

    /**
     * ホームボタンの設定を行う。
     */
    private void setupHomeButton() {
        LinearLayout homeButton = (LinearLayout) this.findViewById(R.id.ll_task_kill_to_home);
        homeButton.setOnClickListener(new HomeClickListener(this));
    }

    /**
     * エントリをスライド表示する。
     */
    private void slideInList(ListView list) {
        list.setVisibility(ListView.VISIBLE);

        // Places the list SLIDE_DISTANCE pixels below its position with no duration.
        TranslateAnimation ta1 = new TranslateAnimation(0, 0, 0, SLIDE_DISTANCE);
        ta1.setDuration(0);
        ta1.setFillAfter(true);
        list.startAnimation(ta1);

        // Moves the list from SLIDE_DISTANCE below back to its own place over 700 ms; fillAfter
        // holds the end offset of zero.
        TranslateAnimation ta2 = new TranslateAnimation(0, 0, SLIDE_DISTANCE, 0);
        ta2.setDuration(700);
        ta2.setFillAfter(true);
        list.startAnimation(ta2);
    }

    /**
     * タスクを Kill する。
     */
    final void killTasks(String killreason) {
        Context context = this.getApplicationContext();
        mSoundManager.playRawResource("kill");
        actionHandler.handleAction(ActionHandler.ActionType.TASK_KILL);

        // タスク数が少ない場合は通知を消しておく
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The notification is cancelled only when both hold: fewer background apps remain than the
        // service's repeat limit, and the preference flag says a notification was shown.
        if (ProcessManager.countBackgroundApps(getApplicationContext())
                < TaskNotificationService.REPEAT_LIMIT
                && prefs.getBoolean("PREFKEY_FLAG_TASK_NOTIFICATION_DISPLAYED", false)) {
            NotificationManager.cancelTaskNotification(context);
        }
    }

    private boolean hasDialog() {
        return (dialogFragment != null);
    }

    /**
     * Builds a medium-rectangle banner and starts loading it at once; callers handle a null result
     * by leaving the footer without an ad.
     */
    private AdView createAdView() {
        if ("GooglePlay".endsWith("apppass")) {
            return null;
        }

        AdView adView = new AdView(this);
        adView.setAdUnitId(AD_UNIT_ID);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);

        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();
        adView.loadAd(adRequest);

        return adView;
    }

    void refreshVisibility() {
        // Loading has ended whenever this runs, so the spinner is always hidden first.
        progressView.setVisibility(View.GONE);
        if (hasDialog()) {
            taskList.setVisibility(View.GONE);
            return;
        }
        final ListAdapter listAdapter = taskList.getAdapter();
        final int count;
        // addFooterView makes getAdapter return a wrapper whose count includes the ad footer, so
        // the task adapter's own count is read instead; with no tasks the wrapper would report 1
        // and the empty message would never show.
        if (listAdapter instanceof HeaderViewListAdapter) {
            count = ((HeaderViewListAdapter) listAdapter).getWrappedAdapter()
                    .getCount();
        } else {
            count = listAdapter.getCount();
        }
        if (count > 0) {
            slideInList(taskList);
            emptyView.setVisibility(View.GONE);
        } else {
            // A view with an animation is drawn even when GONE: the slide-in would draw old rows.
            taskList.clearAnimation();
            taskList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void trackScreen() {
        ((Application) getApplication()).getAnalyticsTracker().trackScreen(AnalyticsScreen.TASKKILL);
    }

    @Override
    public void onDialogDismissed(String tag) {
        // The screen is tracked on every dismissal; the rest runs only if this activity opened a
        // "TaskKill" dialog that is still registered.
        trackScreen();
        FragmentManager fm = getSupportFragmentManager();
        if (dialogFragment == null || fm.findFragmentByTag("TaskKill") == null) {
            return;
        }
        mSoundManager.playRawResource("back");
        dialogFragment = null;
        // If loading is still running, onTasksLoaded calls refreshVisibility itself once the
        // dialog field is null.
        if (loaded) {
            refreshVisibility();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Context context = this.getApplicationContext();

        ResourceHelper rh = new ResourceHelper(context);
        // The theme must be set before super.onCreate and setContentView so the layout is inflated
        // with it.
        setTheme(rh.getStyleId(AppSettings.getCurrent().getStyleName()));

        super.onCreate(savedInstanceState);

        setContentView(R.layout.task_kill);

        taskList = (ListView) this.findViewById(android.R.id.list);
        progressView = this.findViewById(R.id.progress);
        emptyView = this.findViewById(R.id.text_empty);
        emptyView.setVisibility(View.GONE);

        View footer = LayoutInflater.from(this).inflate(
                R.layout.view_ad_with_transparent_area, null);
        ViewGroup parent = (ViewGroup) footer.findViewById(R.id.ad_parent);
        adView = createAdView();
        if (adView != null) {
            parent.addView(adView);
        }
        // The footer holds the ad container even when createAdView returns null.
        taskList.addFooterView(footer);

        TaskListAdapter adapter = new TaskKillAdapter(this, this.getApplicationContext());
        taskList.setAdapter(adapter);

        // loaded is reset afterwards at the end of onCreate, which is still before onPostExecute
        // can run on the UI thread. The pool keeps the list from waiting behind other screens' and
        // services' tasks, which plain execute would run one at a time.
        loadTask = new LoadTasksTask(adapter);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);

        setupHomeButton();
        // Adapter and notification flag are set up here, before the character view and action
        // handler exist.
        NotificationManager.clearTaskFlagIfFromNotification(context, this.getIntent());

        // キャラクタービュー・アクションハンドラ設定
        actionHandler = new ActionHandler(this, REQUEST_COLLECTION_GET, mSoundManager);
        ImageView ivTaskKillCharacterImageView = (ImageView) findViewById(R.id.iv_character);
        characterView = new CharacterImageComponent(context, ivTaskKillCharacterImageView);

        // コンポーネント設定
        setComponents(characterView, actionHandler);

        loaded = false;
    }

    @Override
    public void onDestroy() {
        // Passing false lets a running listing finish its work but, once cancelled, onPostExecute
        // does not run, so no views are touched after destroy.
        loadTask.cancel(false);
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
        // Pairs with loadRawResources in onResume, which loads "kill" and "get".
        mSoundManager.unloadRawResources("kill");
    }

    @Override
    protected void onResume() {
        super.onResume();

        final PreferenceStore appSettings = PreferenceStore.getDefault(this
                .getApplicationContext());
        // The flag is saved before shouldShow is asked, so the dialog gets only one chance, on the
        // first resume ever, even if shouldShow says no.
        if (!appSettings.getBoolean(
                "PREFKEY_FLAG_FIRST_TASK_KILL_LAUNCH",
                false)) {
            appSettings.putBooleanAndCommit(
                    "PREFKEY_FLAG_FIRST_TASK_KILL_LAUNCH",
                    true);
            if (TaskKillDialogFragment.shouldShow(this.getApplicationContext(), "TaskKill")) {
                dialogFragment = new TaskKillDialogFragment();
                // The "TaskKill" tag is what onDialogDismissed looks up to confirm the dialog
                // belongs to this screen.
                dialogFragment.show(getSupportFragmentManager(), "TaskKill");
            }
        }
        if (adView != null) {
            adView.resume();
        }
        mSoundManager.loadRawResources("kill", "get");

        trackScreen();
    }
}
