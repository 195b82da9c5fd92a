package jp.co.alvador.trimtab_frame.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import jp.co.alvador.testutil.Await;
import jp.co.alvador.testutil.RegisteredDevice;
import jp.co.alvador.testutil.StubServer;
import jp.co.alvador.trimtab_android.Application;
import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_core.util.AppInfoCache;
import jp.co.alvador.trimtab_frame.ui.dialog.ScoredAppDetailDialog;
import jp.co.alvador.trimtab_frame.util.ChartQueryHelper;

@RunWith(RobolectricTestRunner.class)
public class UninstallActivityTest {
    private static final String MEMO = "com.example.memopad";
    private static final String WEATHER = "com.example.weather";

    @Before
    public void startServer() throws Exception {
        StubServer.ensureRunning();
        StubServer.control("POST", "/control/reset", null);
    }

    private static void install(String packageName, String label) {
        Application app = Application.getInstance();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable());
    }

    /** Opens the detail of the app's row and chooses delete; returns the uninstall asked for. */
    private static IntentForResult delete(UninstallActivity activity, String packageName) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        CursorAdapter rows = (CursorAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        int position = 0;
        Cursor cursor = rows.getCursor();
        while (!packageName.equals(((Cursor) rows.getItem(position)).getString(
                cursor.getColumnIndex("package_name")))) {
            position++;
        }
        rows.getView(position, null, list).findViewById(R.id.ll_uninstall_cell).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail instanceof ScoredAppDetailDialog);
        detail.findViewById(R.id.iv_uninstall_detail_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void deletingARatedAppAsksTheSystemAndCountsItOnlyOnceItIsGone() throws Exception {
        Application app = Application.getInstance();
        install(MEMO, "Memo Pad");
        install(WEATHER, "Weather Now");
        AppInfoCache.getInstance(app).fetchPackageNames(true);
        RegisteredDevice.register(app, MEMO, WEATHER);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("PREFKEY_FLAG_FIRST_UNINSTALL_LAUNCH", true).commit();

        final UninstallActivity activity =
                Robolectric.buildActivity(UninstallActivity.class).setup().get();
        Await.until("the rated list shows", () ->
                activity.findViewById(R.id.progress).getVisibility() == View.GONE);

        IntentForResult uninstall = delete(activity, MEMO);
        assertEquals(Intent.ACTION_DELETE, uninstall.intent.getAction());
        assertEquals("package:" + MEMO, uninstall.intent.getDataString());

        // Cancelled: the app is still there, so nothing is counted.
        shadowOf(activity).receiveResult(uninstall.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        uninstall = delete(activity, MEMO);
        shadowOf(app.getPackageManager()).removePackage(MEMO);
        shadowOf(activity).receiveResult(uninstall.intent, Activity.RESULT_OK, null);

        // Counted: five points, enough for the first collection.
        IntentForResult collection = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CollectionGetActivity.class.getName(), collection.intent.getComponent().getClassName());
        assertEquals(4, PreferenceManager.getDefaultSharedPreferences(app).getInt("collection_point", -1));
        // Gone, so it no longer weighs nor is offered.
        Cursor chart = app.getContentResolver().query(ChartQueryHelper.buildChartUri(app), null,
                "package_name = ?", new String[]{MEMO}, null);
        assertFalse(chart.moveToFirst());
        chart.close();
    }
}
