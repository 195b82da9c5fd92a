/*
 * Shows the running tasks in a list that is filled off the UI thread and then slides into view,
 * and reacts when a task is killed. onCreate creates the adapter and starts an AppListLoadTask.
 * That task's onPostExecute fills the adapter, starts the home-button animation and hides the
 * spinner. It shows the list only when the first-launch dialog, which onResume may open, is not on
 * screen. onTaskKilled plays the kill sound and logs the event. If fewer than 5 tasks remain, it
 * also clears the task notification; the sound is loaded in onResume and unloaded in onPause.
 */
package jp.co.alvador.trimtab_android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_android.analytics.AnalyticsTracker;
import jp.co.alvador.trimtab_android.ui.adapter.AppListAdapter;
import jp.co.alvador.trimtab_android.ui.base.BaseListActivity;
import jp.co.alvador.trimtab_android.ui.component.CharacterImageComponent;
import jp.co.alvador.trimtab_android.ui.component.HelpHandler;
import jp.co.alvador.trimtab_android.ui.custom.TaskKillFirstLaunchDialog;
import jp.co.alvador.trimtab_android.util.AppUtil;
import jp.co.alvador.trimtab_android.util.Preferences;
import jp.co.alvador.trimtab_android.util.TaskCounter;
import jp.co.alvador.trimtab_android.util.UserAction;

/**
 * タスクキル機能
 */
public class TaskKillActivity extends BaseListActivity {

    /**
     * Created at the end of onCreate, started by the load task once data arrives, and released in
     * onDestroy.
     */
    private CharacterImageComponent homeButtonAnimator;

    /** 初回データ読み込みタスク. */
    private AppListLoadTask loadTask;

    /** HELPボタン. */
    HelpHandler helpHandler;
    /** 初回起動用ダイアログ. */
    TaskKillFirstLaunchDialog firstLaunchDialog;
    /** 初回データ読み込み済み判定用フラグ. */
    boolean dataLoaded;

    /** タスクキル実行時の処理. */
    void onTaskKilled(final String packageName) {
        // Logs the kill, plays the kill sound and tells the help handler. When the recount falls
        // below 5 and the notification flag is set, the notification is cancelled: a count of 4
        // with the flag set cancels it, while a count of 5 leaves it alone.
        AnalyticsTracker.track("TaskKill", "kill");
        mSoundManager.play(R.raw.kill);
        helpHandler.onUserAction(UserAction.Type.TASK_KILL);
        // タスクが少なくなり通知が出ていれば消す
        if (TaskCounter.getTaskCount(getApplicationContext()) < 5
                && Preferences.getBoolean("PREFKEY_FLAG_TASK_NOTIFICATION_DISPLAYED", false)) {
            AnalyticsTracker.track("Notification", "kill_delete_work");
            AppUtil.cancelTaskNotification();
        }
    }

    /**
     * Fetches the task list with TaskCounter.getTasks on a worker thread and hands the result to
     * the given adapter on the UI thread.
     */
    final class AppListLoadTask extends AsyncTask<Context, Integer, List> {

        private final AppListAdapter adapter;

        public AppListLoadTask(final AppListAdapter adapter) {
            this.adapter = adapter;

        }

        @Override
        protected List doInBackground(final Context... contexts) {
            // Only the first context is read; onCreate passes the activity itself.
            return TaskCounter.getTasks(contexts[0]);
        }

        @Override
        protected void onPostExecute(final List result) {
            // onPostExecute is posted to the main thread, so it runs after onCreate returns. By
            // then homeButtonAnimator is set, and the dataLoaded = false reset in onCreate cannot
            // overwrite this true.
            dataLoaded = true;
            adapter.setItems(result);
            adapter.notifyDataSetChanged();
            homeButtonAnimator.startAnimation();
            findViewById(R.id.pb_task_kill).setVisibility(View.GONE);

            // 初回起動ダイアログ表示中はリストを隠す
            if (firstLaunchDialog != null && firstLaunchDialog.isShowing()) {
                // While the first-launch dialog is open, the list is kept GONE instead of being
                // animated in behind it.
                getListView().setVisibility(View.GONE);
            } else {
            	// リスト表示(うにょーんとなるアニメーション付き)
            	ListView lv = getListView();
            	lv.setVisibility(View.VISIBLE);
                // Both animations use absolute pixel offsets. The second startAnimation replaces
                // the first on the view, so what shows is a 700 ms slide from 800 px below back to
                // its place, held there by fillAfter.
                final TranslateAnimation listAnimation1 = new TranslateAnimation(0, 0, 0, 800);
                listAnimation1.setDuration(0);
                listAnimation1.setFillAfter(true);
            	lv.startAnimation(listAnimation1);
                final TranslateAnimation listAnimation2 = new TranslateAnimation(0, 0, 800, 0);
                listAnimation2.setDuration(700);
                listAnimation2.setFillAfter(true);
            	lv.startAnimation(listAnimation2);
            }
        }
    }  
    
    @Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request code is forwarded, so the help handler can react to screens it launched
		// itself.
		helpHandler.onActivityResult(requestCode);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        setTheme(getCurrentTheme().getStyleId());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_kill);
        final View footer = LayoutInflater.from(this).inflate(R.layout.common_footer, null);
        ListView mListView = getListView();
        mListView.addFooterView(footer);
        final AppListAdapter adapter = new TaskListAdapter(
                this, getApplicationContext());
        setListAdapter(adapter);
        // 初回データ読み込み
        loadTask = new AppListLoadTask(adapter);
        // The activity is passed as the Context that doInBackground reads as contexts[0].
        loadTask.execute(this);
        ((LinearLayout)findViewById(R.id.ll_task_kill_to_home)).setOnClickListener(new TaskKillHomeClickListener(this));

        AppUtil.handleIntent(getIntent());

        // 共通処理設定
        setKeyEventCallBack(new TaskKillKeyEventCallback(this, "TaskKill", "HelpTaskKill"));

        // ヘルプハンドラ
        helpHandler = new HelpHandler(this,
                "TaskKill", 
                1,
                2,
                3, mSoundManager);

        // フラグ初期化
        dataLoaded = false;

        // emptyのgoneの設定
        findViewById(android.R.id.empty).setVisibility(View.GONE);

        // home画像のアニメーション
        final ImageView home = (ImageView) findViewById(R.id.iv_task_kill_to_home);
        homeButtonAnimator = new CharacterImageComponent(this, home);
    }
    
    @Override
    protected void onDestroy() {
        if (loadTask != null) {
            // cancel(false) does not interrupt the background query, but AsyncTask then skips
            // onPostExecute. The adapter and views of a destroyed activity are therefore not
            // touched.
            loadTask.cancel(false);
        }
    	super.onDestroy();
        homeButtonAnimator.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the load in onResume, so the kill sound is held only while the screen is in
        // the foreground.
        mSoundManager.unload(R.raw.kill);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 初回起動ダイアログ
        boolean shown = Preferences.getBoolean(
                "PREFKEY_FLAG_FIRST_TASK_KILL_LAUNCH", false);
        if (!shown) {
            firstLaunchDialog = new TaskKillFirstLaunchDialog(this, mSoundManager);
            firstLaunchDialog
                    .setOnDismissListener(new TaskKillDialogDismissListener(this));
            firstLaunchDialog.show();
            // The flag is written right after show, so the dialog appears at most once, even if
            // the user leaves without dismissing it.
            Preferences.putBoolean("PREFKEY_FLAG_FIRST_TASK_KILL_LAUNCH", true);
        } else {
            // Cleared so that onPostExecute treats the dialog as absent and animates the list in.
            firstLaunchDialog = null;
        }

        mSoundManager.load(R.raw.kill, R.raw.get);
    }
}
