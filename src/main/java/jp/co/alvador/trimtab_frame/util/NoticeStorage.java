package jp.co.alvador.trimtab_frame.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import jp.co.alvador.trimtab_core.util.PreferenceStore;

public class NoticeStorage {
    private static final String LATEST_ID_KEY = "PREFKEY_VALUE_LATEST_NOTICE_ID";

    private static final String UNREAD_IDS_KEY = "PREFKEY_ARRAY_UNREAD_NOTICE_ID";

    private NoticeStorage() {
    }

    public static void setLatestNoticeId(Context context, String id) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        PreferenceStore store = new PreferenceStore(sp);
        store.putStringAndCommit(LATEST_ID_KEY, id);
    }

    /**
     * Appends without removing duplicates; null or empty input writes nothing.
     */
    public static void addUnreadNoticeIds(Context context, List<String> ids) {
        if (ids != null && !ids.isEmpty()) {
            List<String> currentUnreadIds = getUnreadNoticeIds(context);
            currentUnreadIds.addAll(ids);
            saveUnreadNoticeIds(context, currentUnreadIds);
        }
    }

    public static boolean hasLatestNoticeId(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.contains(LATEST_ID_KEY);
    }

    public static String getLatestNoticeId(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(LATEST_ID_KEY, null);
    }

    /**
     * List.remove takes out only the first occurrence, so a duplicated id stays unread.
     */
    public static void markNoticeRead(Context context, String noticeId) {
        List<String> ids = getUnreadNoticeIds(context);
        if (ids.contains(noticeId)) {
            ids.remove(noticeId);
            saveUnreadNoticeIds(context, ids);
        }
    }

    private static void saveUnreadNoticeIds(Context context, List<String> unreadIds) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        PreferenceStore store = new PreferenceStore(sp);
        Gson gson = new Gson();
        store.putStringAndCommit(UNREAD_IDS_KEY, gson.toJson(unreadIds));
    }

    public static boolean hasUnreadNotices(Context context) {
        List<String> unreadIds = getUnreadNoticeIds(context);
        return !unreadIds.isEmpty();
    }

    /**
     * Stored as a JSON array string. The first read writes an empty list, so the key exists
     * afterwards. Each call returns a new list; changes persist only through saveUnreadNoticeIds.
     */
    public static List<String> getUnreadNoticeIds(Context context) {
        List<String> unreadIds;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (sp.contains(UNREAD_IDS_KEY)) {
            String json = sp.getString(UNREAD_IDS_KEY, null);
            Type type = new StringListTypeToken().getType();
            unreadIds = new Gson().fromJson(json, type);
        } else {
            unreadIds = new ArrayList<String>();
            saveUnreadNoticeIds(context, unreadIds);
        }
        return unreadIds;
    }
}
