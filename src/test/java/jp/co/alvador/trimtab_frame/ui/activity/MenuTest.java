package jp.co.alvador.trimtab_frame.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.alvador.testutil.AppDriver;
import jp.co.alvador.testutil.StubServer;
import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_frame.ui.dialog.SettingDialog;
import jp.co.alvador.trimtab_frame.ui.dialog.TermsDialog;
import jp.co.alvador.trimtab_frame.ui.widget.Menu;
import jp.co.alvador.trimtab_frame.util.NoticeStorage;
import jp.co.alvador.trimtab_frame.util.NotificationManager;

/**
 * The menu of home, opened from its handle: each entry opens its dialog or screen, and the
 * notices come from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private static final int SETTING = 0;
    private static final int THEME = 1;
    private static final int TERM = 2;
    private static final int TUTORIAL = 3;
    private static final int HELP = 4;
    private static final int NOTICE = 5;
    private static final int RECOMMEND = 6;
    /** Seven functions fill two rows and a third with two blank cells; the apps follow. */
    private static final int FIRST_APP = 9;

    private AppDriver app;
    private MainActivity home;
    private Menu menu;
    private GridView grid;

    @After
    public void forgetSingletons() throws Exception {
        AppDriver.forgetSingletons();
    }

    private void openMenu() throws Exception {
        app = AppDriver.launch();
        home = app.top(MainActivity.class);
        menu = (Menu) home.findViewById(R.id.menu);
        grid = (GridView) home.findViewById(R.id.gv_menu);
        app.click(home.findViewById(R.id.menu_title));
        assertTrue(menu.isOpened());
    }

    private void tap(int position) throws Exception {
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        grid.performItemClick(cell, position, position);
        app.settle();
    }

    private void back() throws Exception {
        app.top().finish();
        app.settle();
        app.top(MainActivity.class);
    }

    private boolean badgeShown(int position) {
        return grid.getChildAt(position).findViewById(R.id.iv_menu_item_new).getVisibility() == View.VISIBLE;
    }

    @Test
    public void eachMenuEntryOpensItsDialogOrScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppDriver.termsAcceptedBefore();
        AppDriver.installUserApp("jp.naver.line.android");
        openMenu();
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_menu_arrow_up).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.iv_menu_arrow_down).getVisibility());

        // Settings: a switch is stored as soon as it changes.
        tap(SETTING);
        Dialog settings = app.dialog();
        assertTrue(settings instanceof SettingDialog);
        app.click(settings.findViewById(R.id.cb_settings_sound));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("PREFKEY_FLAG_SOUND_ENABLED", true));
        // Switching the task notification off removes the one shown.
        NotificationManager.showTaskKillNotification(context);
        app.click(settings.findViewById(R.id.cb_settings_notification));
        assertNull(shadowOf((android.app.NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE)).getNotification(NotificationManager.TASK_NOTIFICATION_ID));
        app.click(settings.findViewById(R.id.b_settings_close));
        assertNull(app.dialog());

        // Theme setting; its new badge goes once opened.
        assertTrue(badgeShown(THEME));
        tap(THEME);
        app.top(ThemeSettingActivity.class);
        back();
        assertFalse(badgeShown(THEME));

        // Terms: shown page by page, nothing to accept.
        tap(TERM);
        Dialog terms = app.dialog();
        assertTrue(terms instanceof TermsDialog);
        assertFalse(terms instanceof TermsAcceptDialog);
        assertEquals(View.GONE, terms.findViewById(R.id.cb_terms).getVisibility());
        app.click(terms.findViewById(R.id.b_terms_next));
        app.click(terms.findViewById(R.id.b_terms_next));
        app.click(terms.findViewById(R.id.b_terms_close));
        assertNull(app.dialog());
        // Opened again, it starts at the first page.
        tap(TERM);
        assertNotNull(app.dialog().findViewById(R.id.b_terms_next));
        app.dialog().dismiss();

        tap(TUTORIAL);
        app.top(HowToUseActivity.class);
        back();
        tap(HELP);
        app.top(SimpleWebViewActivity.class);
        back();
        tap(NOTICE);
        app.top(NoticeListActivity.class);
        back();
        tap(RECOMMEND);
        app.top(LineRecommendationActivity.class);
        back();

        tap(FIRST_APP);
        Intent store = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=jp.co.alvador.calculator_ojisan_android"
                + "&referrer=trimtab_menu", store.getDataString());

        // Without LINE the recommendation is not offered.
        shadowOf(context.getPackageManager()).removePackage("jp.naver.line.android");
        menu.refresh();
        app.settle();
        assertEquals(View.GONE, grid.getChildAt(RECOMMEND).getVisibility());

        // A tap beside the open menu closes it.
        ViewGroup content = (ViewGroup) home.findViewById(android.R.id.content);
        app.click(content.getChildAt(1));
        assertFalse(menu.isOpened());
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_menu_arrow_down).getVisibility());
    }

    @Test
    public void theNoticesComeFromTheServerAndOpeningOneMarksItRead() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppDriver.termsAcceptedBefore();
        NoticeStorage.addUnreadNoticeIds(context, Arrays.asList("3"));
        Menu.setNewBadge(context, R.string.menu_item_notice);
        openMenu();
        assertTrue(badgeShown(NOTICE));
        tap(NOTICE);
        NoticeListActivity notices = app.top(NoticeListActivity.class);
        ListView list = (ListView) notices.findViewById(android.R.id.list);
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            app.settleFor(100);
        }

        // The English notices, newest first; only notice 3 is unread.
        assertEquals(Arrays.asList("Notices", "Version 2.5.0", "Mar 15, 2024", "New collection items",
                "Mar 1, 2024", "Welcome", "Jan 10, 2024"), app.visibleTexts());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.iv_news_new).getVisibility());
        View third = list.getChildAt(1);
        assertEquals(View.VISIBLE, third.findViewById(R.id.iv_news_new).getVisibility());

        list.performItemClick(third, 1, list.getItemIdAtPosition(1));
        app.settle();
        assertEquals(View.GONE, third.findViewById(R.id.iv_news_new).getVisibility());
        app.top(NoticeDetailActivity.class);
        assertEquals(Collections.emptyList(), NoticeStorage.getUnreadNoticeIds(context));
        app.top().finish();
        app.settle();
        back();
        assertFalse(badgeShown(NOTICE));

        // Refused: the wait ends at once and the stored notices are listed with no error over them.
        StubServer.control("POST", "/control/fail?path=/v1/notices.json&status=500", null);
        tap(NOTICE);
        notices = refusedList();
        assertEquals(View.INVISIBLE, notices.errorText.getVisibility());
        assertEquals(3, ((ListView) notices.findViewById(android.R.id.list)).getAdapter().getCount());
    }

    /** Waits until the notice list on top has queried the stored notices after the refused fetch. */
    private NoticeListActivity refusedList() throws Exception {
        NoticeListActivity notices = app.top(NoticeListActivity.class);
        ListView list = (ListView) notices.findViewById(android.R.id.list);
        for (int i = 0; i < 50 && list.getAdapter() == null; i++) {
            app.settleFor(100);
        }
        assertNotNull(list.getAdapter());
        return notices;
    }

    @Test
    public void aRefusedNoticeListWithNoneStoredShowsTheNetworkError() throws Exception {
        AppDriver.termsAcceptedBefore();
        StubServer.ensureRunning();
        StubServer.control("POST", "/control/fail?path=/v1/notices*&status=500&count=100", null);
        openMenu();
        tap(NOTICE);
        TextView error = refusedList().errorText;
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.menu_news_error_network),
                error.getText().toString());
        StubServer.control("POST", "/control/reset", null);
    }
}
