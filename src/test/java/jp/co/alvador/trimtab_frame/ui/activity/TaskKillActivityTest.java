package jp.co.alvador.trimtab_frame.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import jp.co.alvador.trimtab_android.R;

@RunWith(RobolectricTestRunner.class)
public class TaskKillActivityTest {
    private final List<RunningAppProcessInfo> processes = new ArrayList<RunningAppProcessInfo>();

    @Before
    public void acceptTerms() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("PREFKEY_FLAG_TERM_ACCEPTED", true).commit();
        // The app's own process always runs; the task list leaves it out.
        processes.add(new RunningAppProcessInfo(context.getPackageName(), 100, null));
    }

    /** An installed user app with a background process. */
    private void running(String packageName, String label, int pid) {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
        shadowOf(context.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable());
        processes.add(new RunningAppProcessInfo(packageName, pid, null));
    }

    private TaskKillActivity open() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(processes);
        TaskKillActivity activity = Robolectric.buildActivity(TaskKillActivity.class).setup().get();
        // The tasks load on a background thread; the progress goes once they are shown.
        View progress = activity.findViewById(R.id.progress);
        for (int i = 0; i < 200 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private static ListAdapter rows(TaskKillActivity activity) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static void skipHelp() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("PREFKEY_FLAG_FIRST_TASK_KILL_LAUNCH", true).commit();
    }

    @Test
    public void stoppingARowKillsItsProcessAndDropsTheRow() throws InterruptedException {
        skipHelp();
        running("com.example.memo", "Memo", 4001);
        running("com.example.game", "Game", 4002);
        TaskKillActivity activity = open();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, rows(activity).getCount());

        View row = rows(activity).getView(0, null, list);
        assertEquals("Memo", ((TextView) row.findViewById(R.id.ftv_task_kill_title)).getText().toString());
        row.findViewById(R.id.iv_task_kill_stop).performClick();

        assertTrue(ShadowProcess.wasKilled(4001));
        assertEquals(1, rows(activity).getCount());
        View left = rows(activity).getView(0, null, list);
        assertEquals("Game", ((TextView) left.findViewById(R.id.ftv_task_kill_title)).getText().toString());

        // Once the last row is stopped, the empty text shows, and the window draws without the list.
        left.findViewById(R.id.iv_task_kill_stop).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_empty).getVisibility());
        View window = activity.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 800);
        window.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void theFirstVisitShowsTheHelpOnceAndNoTaskShowsTheEmptyText() throws InterruptedException {
        TaskKillActivity activity = open();
        DialogFragment help = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TaskKill");
        assertNotNull(help);
        assertEquals(View.GONE, activity.findViewById(android.R.id.list).getVisibility());

        help.getDialog().findViewById(android.R.id.content).findViewWithTag(
                activity.getString(R.string.tag_help_dialog_close)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(android.R.id.list).getVisibility());

        TaskKillActivity again = open();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("TaskKill"));
        assertEquals(View.VISIBLE, again.findViewById(R.id.text_empty).getVisibility());
    }
}
