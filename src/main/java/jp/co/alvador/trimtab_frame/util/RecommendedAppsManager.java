/*
 * Manages recommended apps. It fetches a package list from a content provider, downloads each
 * app's store page to pull out a label and an icon, and caches the results as numbered preference
 * slots plus icon files that later reads use. startUpdate clears the store, posts a 300-second
 * timeout, and starts a loader that marks setup done plus a RecommendQueryTask whose query result
 * starts UpdateTask. Success, failure and timeout each clear the updating flag and notify the
 * optional listener. A JSON click history records taps on recommended apps and drops them after
 * one hour.
 */
package jp.co.alvador.trimtab_frame.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.alvador.trimtab_core.provider.ApplicationsContentProvider;
import jp.co.alvador.trimtab_core.util.Logger;
import jp.co.alvador.trimtab_core.util.PreferenceStore;
import jp.co.alvador.trimtab_core.util.UserStore;
import jp.co.alvador.trimtab_core.util.query.QueryHelper;
import jp.co.alvador.trimtab_core.util.query.QueryRequest;
import jp.co.alvador.trimtab_frame.AppConfig;
import jp.co.alvador.trimtab_frame.loader.CursorLoader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * リコメンドアプリ機能のマネージャ&リポジトリ。
 *
 */
public class RecommendedAppsManager {

    /**
     * リコメンドアプリのクリック履歴を保持する時間(ミリ秒)。
     * 履歴は1時間でリセットされる
     */
    static final int CLICK_HISTORY_EXPIRY_MILLIS = (int) TimeUnit.SECONDS
            .toMillis(3600);

    /**
     * Timeout for updating (milliseconds)
     */
    private static final int UPDATE_TIMEOUT_MILLIS = (int) TimeUnit.SECONDS
            .toMillis(300);

    /**
     * Key for package name
     */
    public static final String PACKAGE_NAME_KEY = "package_name";

    /**
     * Key for display name
     */
    public static final String LABEL_KEY = "label";

    /**
     * Key for icon
     */
    public static final String ICON_KEY = "icon";

    /**
     * Failed code
     */
    private static final int FAILED_CODE = 1;

    /**
     * セットアップのステップキー
     */
    static final int SETUP_STEP_KEY = 17;

    /**
     * Prefs name for recommended apps
     */
    private static final String RECOMMENDED_APPS_PREFS_NAME = "recommended_applications";

    /**
     * Key of preference that stores whether feature is enabled.
     */
    private static final String UPDATE_ENABLED_KEY = "update_enabled";

    /**
     * Key of preference that stores whether update has been executed.
     */
    private static final String UPDATE_EXECUTED_KEY = "update_executed";

    /**
     * Key of preference that stores whether updating.
     */
    private static final String UPDATING_KEY = "updating";

    /**
     * Key of preference that stores whether update failed.
     */
    private static final String UPDATE_FAILED_KEY = "update_failed";

    /**
     * Key of preference that stores whether any recommended app is installed.
     */
    private static final String APP_INSTALLED_KEY = "app_installed";

    /**
     * Key of preference that stores app count.
     */
    private static final String COUNT_KEY = "count";

    /**
     * Key of preference that stores update start time.
     */
    private static final String UPDATE_STARTED_AT_KEY = "update_started_at";

    /**
     * Key of preference that stores update completion time.
     */
    private static final String UPDATE_COMPLETED_AT_KEY = "update_completed_at";

    /**
     * Key of preference that stores clicked info
     */
    private static final String CLICKED_INFO_KEY = "clicked_info";

    /**
     * Prefix of preference that stores package name.
     */
    private static final String PACKAGE_NAME_PREFIX_KEY = "package_name_";

    /**
     * Prefix of preference that stores display name.
     */
    private static final String LABEL_PREFIX_KEY = "label_";

    /**
     * Prefix of preference that stores icon path.
     */
    private static final String ICON_PATH_PREFIX_KEY = "icon_path_";

    /**
     * Limited size to query to server.
     */
    private static final int LIST_LIMIT = 20;

    /**
     * Downloaded icon max
     */
    private static final int MAX_DOWNLOAD_COUNT = 10;

    /**
     * Max click history count
     */
    private static final int MAX_CLICK_HISTORY = 50;

    /**
     * Path to directory that stores icon.
     */
    private static final String ICON_DIRECTORY_NAME = "recommended_app_icons";

    /**
     * Log tag.
     */
    private static final String LOG_TAG = "Recommend";

    /**
     * Singleton instance.
     */
    private static RecommendedAppsManager INSTANCE = null;

    /**
     * Query Helper
     */
    QueryHelper queryHelper;

    /**
     * 構築時のコンテキスト。
     */
    Context context;

    /**
     * SharedPrefs helper.
     */
    PreferenceStore prefs;

    /**
     * Listener for update.
     */
    UpdateListener listener;

    /**
     * Download recommended apps list.
     */
    UpdateTask updateTask;

    /**
     * セットアップの状態(キー:セットアップステップ/値：処理完了フラグ)。
     */
    Map<Integer, Boolean> setupStates;

    /**
     * ローダー
     */
    private CursorLoader loader;

    /**
     * Created with the Looper of the thread that first builds the singleton, so the timeout runs
     * on that thread and the first getInstance call must come from a thread that has a Looper.
     */
    Handler handler;

    /**
     * One TimeoutRunnable reused across updates; removeCallbacks with this same instance is what
     * withdraws a pending timeout.
     */
    Runnable timeoutTask;

    private RecommendedAppsManager(Context context) {
        this.context = context;
        queryHelper = new QueryHelper();
        // All recommendation state, click history included, lives in the preference file named by
        // RECOMMENDED_APPS_PREFS_NAME.
        prefs = PreferenceStore.open(context,
                RECOMMENDED_APPS_PREFS_NAME);
        listener = null;
        updateTask = null;

        // タイムアウト処理設定
        handler = new Handler();
        timeoutTask = new TimeoutRunnable(this);
    }

    /**
     * Creates the shared instance lazily. The Context of the first call is kept for the instance's
     * whole life, and later arguments are ignored.
     */
    public static RecommendedAppsManager getInstance(Context context) {
        if (RecommendedAppsManager.INSTANCE == null) {
            RecommendedAppsManager.INSTANCE = new RecommendedAppsManager(context);
        }

        return RecommendedAppsManager.INSTANCE;
    }

    /**
     * App installed の検索に使う。static 実装。
     *
     * @param context     コンテキスト
     * @param packageName パッケージ名
     * @return インストールされているか
     */
    private static boolean isAppInstalled(Context context, String packageName) {
        // Once the instance exists, the argument is ignored and the singleton's own context does
        // the lookup; UpdateTask calls this from its background thread.
        return RecommendedAppsManager.getInstance(context).isInstalled(
                packageName);
    }

    /**
     * アイコンの保存ディレクトリを取得する。
     *
     * @param context コンテキスト
     * @return アイコンの保存ディレクトリ
     */
    private static File getIconDirectory(Context context) {
        // Icons go in a recommended_app_icons folder under the app's private files directory,
        // which clearIconDirectory removes as a whole when an update starts.
        return new File(context.getFilesDir(),
                RecommendedAppsManager.ICON_DIRECTORY_NAME);
    }

    /**
     * タイムアウトを設定する
     */
    private void scheduleTimeout() {
        // Runs timeoutTask after 300,000 ms unless UpdateTask,
        // RecommendLoaderCallback.onLoadFailed or RecommendQueryTask.onSetupFailed removes it
        // first.
        handler.postDelayed(timeoutTask, UPDATE_TIMEOUT_MILLIS);
    }

    /**
     * タイムアウトが発生したかどうかを返す。
     *
     * @return タイムアウトが発生したかどうか
     */
    private boolean isUpdateTimedOut() {
        long now = System.currentTimeMillis();
        long updateStartedAt = prefs.getLong(UPDATE_STARTED_AT_KEY, 0);
        // The update counts as timed out when no completion time is stored and more than 300,000
        // ms have passed since the start. Example: started at 1,000,000 with no completion, now
        // 1,300,001 gives true and 1,300,000 gives false. With no start time stored, the default 0
        // makes this true whenever no completion is recorded.
        return !prefs.contains(UPDATE_COMPLETED_AT_KEY)
                && now > updateStartedAt + UPDATE_TIMEOUT_MILLIS;
    }

    /**
     * セットアップ前処理。
     */
    private void initSetup() {
        Logger.debug(LOG_TAG, "Setup start");

        // セットアップ状態の設定
        setupStates = new ConcurrentHashMap<Integer, Boolean>();
        // The step starts false and RecommendLoaderCallback.onLoadFinished sets it true; the
        // callback writes through the setupStates field, so the map must exist before startLoader.
        setupStates.put(SETUP_STEP_KEY, false);

        // ローダーの始動
        startLoader();
    }

    /**
     * ローダーのセットアップ
     */
    private void startLoader() {
        // ローダーの生成
        loader = new RecommendLoaderCallback(this, context);
        // ローダーの始動
        loader.load(getContentUri());
    }

    /**
     * コンテンツURIを取得。
     *
     * @return コンテンツURI
     */
    final Uri getContentUri() {
        String deviceId = UserStore.getDeviceId(context);
        // The device id and LIST_LIMIT (20) go into the provider URI. RecommendLoaderCallback
        // loads this same URI, and RecommendQueryTask adds the domain and credentials on top of
        // it.
        return ApplicationsContentProvider.buildUri(context, deviceId, LIST_LIMIT);
    }

    /**
     * コールバックを取得
     *
     * @return コールバック
     */
    final QueryRequest.Callback createQueryCallback() {
        // Each call returns a new callback bound to this manager, which starts the UpdateTask when
        // the query completes.
        return new QueryResultCallback(this);
    }

    /**
     * アイコンの保存ディレクトリをクリアする。
     */
    private void clearIconDirectory() {
        // Discards the previous update's icons before the new run downloads fresh ones.
        FileUtils.deleteRecursively(getIconDirectory(context));
    }

    /**
     * リコメンド対象のアプリのリストを返す。
     * インストールされているリコメンド対象のアプリは除かれる。
     *
     * @param limit 要求上限数
     * @return リコメンドアプリのリスト
     */
    public List<RecommendedApp> getRecommendedApps(int limit) {
        List<RecommendedApp> recommendedApps = new ArrayList<RecommendedApp>();
        // Slots 0 to count-1 are written by UpdateTask. Once startUpdate has cleared the store,
        // count reads 0 and the list stays empty until an update succeeds.
        int appCount = prefs.getInt(COUNT_KEY, 0);
        for (int i = 0; i < appCount; i++) {
            String packageName = prefs.getString(PACKAGE_NAME_PREFIX_KEY + i,
                    null);
            // Installation is checked at read time, so an app installed after the update is left
            // out and does not use up the limit.
            if (isInstalled(packageName)) {
                // Skip installed app
                continue;
            }
            String label = prefs.getString(LABEL_PREFIX_KEY + i, null);
            String iconPath = prefs.getString(ICON_PATH_PREFIX_KEY + i, null);
            // decodeFile returns null when the file is missing or cannot be decoded, so an entry's
            // icon may be null.
            Bitmap icon = BitmapFactory.decodeFile(iconPath);
            recommendedApps.add(new RecommendedApp(packageName, icon, label));
            // Compared for equality after each add, so a limit of 0 or below never stops the loop
            // and every uninstalled slot is returned. Example: count 5, slot 1 installed, limit 3
            // yields slots 0, 2 and 3.
            if (recommendedApps.size() == limit) {
                break;
            }
        }
        return recommendedApps;
    }

    /**
     * リスナーをクリアする。
     */
    public void clearListener() {
        this.listener = null;
    }

    /**
     * 有効期限が切れたクリック記録を削除する。
     *
     * @param now 現在時刻 (UNIX時間)
     */
    void removeExpiredClicks(long now) {
        Map<String, Long> clickHistory = getClickHistory();
        Map<String, Long> updatedHistory = new HashMap<String, Long>();
        for (Map.Entry<String, Long> clickedEntry : clickHistory.entrySet()) {
            String packageName = clickedEntry.getKey();
            long clickedAt = clickedEntry.getValue();
            // An entry survives while now is at most clickedAt plus 3,600,000 ms. Example: clicked
            // at 1,000,000, now 4,600,000 keeps it and 4,600,001 drops it.
            if (now > clickedAt + CLICK_HISTORY_EXPIRY_MILLIS) {
                // Skip expired item.
                continue;
            }
            updatedHistory.put(packageName, clickedAt);
        }
        // The filtered map is saved even when nothing expired, so every call rewrites the history.
        saveClicks(updatedHistory);
    }

    /**
     * リコメンド対象のアプリのクリックを記録する。
     * 同一パッケージのアプリが登録された場合は上書きされる。
     *
     * @param packageName パッケージ名
     */
    public void recordClick(String packageName) {
        recordClickAt(packageName, System.currentTimeMillis());
    }

    /**
     * 指定した時刻に、リコメンド対象のアプリのクリックを記録する。
     * 同一パッケージのアプリが登録された場合は上書きされる。
     *
     * @param packageName パッケージ名
     * @param now         現在時刻 (UNIX時間)
     */
    void recordClickAt(String packageName, long now) {
        // Only the latest click per package is kept, and expiry is measured from that time.
        Map<String, Long> clickHistory = getClickHistory();
        // Overwrites old value if exists.
        clickHistory.put(packageName, now);
        // Save clicks history
        saveClicks(clickHistory);
    }

    /**
     * Save clicked info
     */
    void saveClicks(Map<String, Long> clickHistory) {
        Gson gson = new Gson();
        // Writes a JSON object that maps each package name to a millisecond timestamp and commits
        // it right away under clicked_info, where getClickHistory reads it back.
        String json = gson.toJson(clickHistory);
        prefs.putStringAndCommit(CLICKED_INFO_KEY, json);
    }

    /**
     * リスナーを設定する。
     *
     * @param listener リスナー
     */
    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Get app count.
     *
     * @return app count of recommended app.
     */
    public int getCount() {
        return prefs.getInt(COUNT_KEY, 0);
    }

    /**
     * アプリのクリック記録を削除する。
     *
     * @param packageName パッケージ名
     */
    public void removeClick(String packageName) {
        Map<String, Long> clickHistory = getClickHistory();
        if (clickHistory.containsKey(packageName)) {
            clickHistory.remove(packageName);
        } else {
            // Returning early when the package is absent avoids rewriting an unchanged history.
            return;
        }
        // Save clicks history
        saveClicks(clickHistory);
    }

    /**
     * リコメンド機能が有効にされているかを返す。
     *
     * @return true：有効、false:無効
     */
    public boolean isUpdateEnabled() {
        // Defaults to false, so startUpdate does nothing until enableUpdate has been called.
        return prefs.getBoolean(UPDATE_ENABLED_KEY, false);
    }

    /**
     * 更新が実行されたかを返す
     *
     * @return true：実行完了、false:実行されていない
     */
    public boolean isUpdateExecuted() {
        // Set by startUpdate and kept until the next clear; it says an update was started, not
        // that one succeeded.
        return prefs.getBoolean(UPDATE_EXECUTED_KEY, false);
    }

    /**
     * 更新が実行中かを返す
     *
     * @return true：実行中、false：終了
     */
    public boolean isUpdating() {
        // The timeout check means a flag left true with no completion recorded counts as in
        // progress only for 300,000 ms after the stored start.
        return prefs.getBoolean(UPDATING_KEY, false)
                && !isUpdateTimedOut();
    }

    /**
     * 更新が失敗したかを返す。
     *
     * @return true：失敗、false：成功
     */
    public boolean isUpdateFailed() {
        // True from either the stored flag or a timeout. Because isUpdateTimedOut holds when
        // neither time is stored, an empty store also reports failure.
        return prefs.getBoolean(UPDATE_FAILED_KEY, false)
                || isUpdateTimedOut();
    }

    /**
     * インストールフラグ
     *
     * @return フラグ
     */
    public boolean isAppInstalledFlagSet() {
        // Kept across startUpdate, which reads this value before clearing the store and writes it
        // back afterwards.
        return prefs.getBoolean(APP_INSTALLED_KEY, false);
    }

    /**
     * リコメンド機能を有効化する。
     */
    public void enableUpdate() {
        prefs.putBooleanAndCommit(UPDATE_ENABLED_KEY, true);
    }

    /**
     * アプリインストールフラグを設定する。
     */
    public void markAppInstalled() {
        prefs.putBooleanAndCommit(APP_INSTALLED_KEY, true);
    }

    /**
     * インストールされているかを返す
     *
     * @param packageName パッケージ名
     * @return インストールされているか
     */
    protected boolean isInstalled(String packageName) {
        boolean isInstalled;
        PackageManager packageManager = context.getPackageManager();
        try {
            // getApplicationInfo throws NameNotFoundException for a package that is not on the
            // device, which maps to false; the 0 flag asks for no extra data.
            packageManager.getApplicationInfo(packageName, 0);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    /**
     * リコメンド機能の更新処理を開始する。
     *
     * 機能が無効な場合は処理を中断する。
     */
    public void startUpdate() {
        // When disabled, nothing changes, no timeout is posted and the listener is not called.
        if (!isUpdateEnabled()) {
            return;
        }
        Logger.debug(LOG_TAG, "Start updating recommended apps.");
        // Read before the clear, because clearing would otherwise lose the installed flag; it is
        // written back below.
        boolean wasAppInstalled = isAppInstalledFlagSet();
        // Clear preferences
        prefs.clear(false);
        // 項目保存
        prefs.putBoolean(UPDATE_ENABLED_KEY, true, false);
        // Enabled, executed and updating are re-set after the clear, while update_failed and
        // update_completed_at stay absent, which isUpdateFailed and isUpdateTimedOut rely on.
        prefs.putBoolean(UPDATE_EXECUTED_KEY, true, false);
        prefs.putBoolean(UPDATING_KEY, true, false);
        prefs.putBoolean(APP_INSTALLED_KEY, wasAppInstalled, false);
        // This start time feeds isUpdateTimedOut: with no completion recorded, the update reads as
        // timed out 300,000 ms after this moment.
        prefs.putLong(UPDATE_STARTED_AT_KEY, System.currentTimeMillis(),
                false);
        // One commit persists all the writes above together.
        prefs.commit();

        // アイコンの削除
        clearIconDirectory();

        // タイムアウト設定
        scheduleTimeout();

        // 更新処理の開始
        initSetup();
        // initSetup must run first, because it creates the setupStates map handed to this task and
        // starts the loader that marks its step done.
        RecommendQueryTask task = new RecommendQueryTask(this, setupStates);
        task.execute();
    }

    /**
     * リコメンド対象のインストール済みアプリのリストを返す。
     *
     * @return インストール済みリコメンドアプリリスト
     */
    public List<String> getInstalledRecommendedPackages() {
        // Expired clicks are pruned and saved first, so the result holds only packages clicked
        // within the last hour that are now installed.
        pruneClickHistory();
        Set<String> packageNames = getClickHistory().keySet();
        List<String> installed = new ArrayList<String>();
        for (String packageName : packageNames) {
            if (isInstalled(packageName)) {
                installed.add(packageName);
            }
        }
        return installed;
    }

    /**
     * Get click history.
     *
     * @return map, key：package name, value： unix time
     */
    @SuppressWarnings("unchecked")
    protected Map<String, Long> getClickHistory() {
        Map<String, Long> history;
        // With no stored history, a new empty map is returned, so callers such as recordClickAt
        // can add to it and save it.
        if (prefs.contains(CLICKED_INFO_KEY)) {
            // The TypeToken subclass keeps the generic type, so Gson builds Long values instead of
            // its default Double for JSON numbers.
            Type type = new ClickHistoryTypeToken(this).getType();
            Gson gson = new Gson();
            history = gson.fromJson(prefs.getString(CLICKED_INFO_KEY, null),
                    type);
        } else {
            history = new HashMap<String, Long>();
        }
        return history;
    }

    /**
     * クリック履歴の有効期限が切れたエントリを削除する。
     */
    void pruneClickHistory() {
        // Reads the wall clock; removeExpiredClicks takes the time as a parameter so other callers
        // can pass a fixed one.
        long now = System.currentTimeMillis();
        removeExpiredClicks(now);
    }

    /**
     * Runs on a background thread over the query cursor. For each row it skips installed packages,
     * fetches the store page, and keeps apps whose label and icon both resolve, writing them to
     * consecutive slots. At most MAX_DOWNLOAD_COUNT (10) apps are kept. Count, completion time and
     * flags are then committed, and the listener is told on the main thread.
     */
    class UpdateTask extends AsyncTask<Cursor, Void, Boolean> {

        /**
         * Pattern for icon URL
         */
        private final Pattern IMAGE_PATTERN = Pattern
                .compile("<img class=\"cover-image\" src=\"(.*)=w300\"");

        /**
         * Pattern for display name
         */
        private final Pattern TITLE_PATTERN = Pattern
                .compile("<div class=\"document-title\" itemprop=\"name\"> <div>(.*)</div> </div> <div itemprop=\"author\"");

        /**
         * Resolves to this class's simple name and serves as the log tag for the download steps.
         */
        private final String TAG = this.getClass().getSimpleName();

        /**
         * Download the icon the store page names.
         *
         * @param page     ページコンテント
         * @param fileName ファイル名
         * @return Icon file.
         */
        private File downloadIcon(String page, String fileName) {
            File iconFile = null;
            Matcher matcher = IMAGE_PATTERN.matcher(page);
            if (!matcher.find()) {
                Logger.error(TAG, "Can't get icon url.");
                return null;
            }
            // The captured address gets =w50 appended in place of the =w300 suffix, so a page with
            // src="X=w300" yields X=w50. The greedy group ends at the last match of the suffix on
            // that line.
            String imageUrl = matcher.group(1) + "=w50";
            // Download file.
            File directory = RecommendedAppsManager.getIconDirectory(context);
            try {
                // Given the package-based file name and the icon directory; any exception leaves
                // iconFile null, which doInBackground treats as a skip.
                iconFile = FileUtils.downloadFile(imageUrl, fileName, directory);
            } catch (Exception e) {
                Logger.error(TAG, "Can't download icon.");
            }
            return iconFile;
        }

        /**
         * Get the store page of the app.
         *
         * @param packageName パッケージ名
         * @return ページコンテント
         */
        private String fetchPlayPage(String packageName) {
            // Create get request; the store pages come from the configured server.
            HttpGet request = new HttpGet(String.format(
                    "%s/store/apps/details?id=%s", AppConfig.BASE_URL,
                    packageName));

            // download page from server
            HttpClient myClient = new DefaultHttpClient();
            String content = null;
            try {
                HttpResponse response = myClient.execute(request);
                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                // Any status other than 200 becomes an exception, so it shares the catch below and
                // the method returns null.
                if (statusCode != HttpStatus.SC_OK) {
                    throw new HttpResponseException(statusCode,
                            "response is not 200");
                }
                HttpEntity resEntity = response.getEntity();
                // The body is read as text, with UTF-8 used when the response declares no charset.
                content = EntityUtils.toString(resEntity, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // A new client is created for each call and shut down here on both success and
                // failure.
                myClient.getConnectionManager().shutdown();
            }
            return content;
        }

        /**
         * Extract label from google play page.
         *
         * @param googlePlayContent ページコンテント
         * @return 表示名
         */
        private String extractLabel(String googlePlayContent) {
            Matcher titleMatcher = TITLE_PATTERN.matcher(googlePlayContent);
            String label = null;
            // Returns null when the title markup is not found; otherwise the label is the text
            // between the inner div tags, taken as is without HTML unescaping.
            if (!titleMatcher.find()) {
                Logger.error(TAG, "Can't get label.");
            } else {
                label = titleMatcher.group(1);
            }
            return label;
        }

        @Override
        protected Boolean doInBackground(Cursor... cursor) {
            // Get recommended apps.
            Cursor resultCursor = cursor[0];
            int colIndex = resultCursor
                    .getColumnIndex(PACKAGE_NAME_KEY);
            // For an empty cursor, moveToFirst leaves it past the last row, so the loop is
            // skipped, index stays 0 and the update is recorded as failed.
            resultCursor.moveToFirst();
            // index counts the apps saved so far and is also the next slot number, so saved slots
            // stay consecutive from 0 even when rows are skipped.
            int index = 0;
            while (!resultCursor.isAfterLast()) {
                // Checked once per row, so a cancel from TimeoutRunnable or from a newer
                // QueryResultCallback takes effect before the next network fetch; returning here
                // skips all the flag writes below.
                if (isCancelled()) {
                    return null;
                }
                // The cap counts saved apps, not rows read. Example: rows A installed, B saved, C
                // page fetch failed, D saved give slot 0 = B, slot 1 = D and index 2.
                if (index >= MAX_DOWNLOAD_COUNT) {
                    break;
                }
                String packageName = resultCursor.getString(colIndex);
                if (RecommendedAppsManager
                        .isAppInstalled(context, packageName)) {
                    Logger.debug(TAG, packageName + " is already installed.");
                    // Every skip path advances the cursor itself before continue, because the loop
                    // body only moves forward at its end.
                    resultCursor.moveToNext();
                    continue;
                }
                String googlePlayContent = fetchPlayPage(packageName);
                if (googlePlayContent == null) {
                    Logger.error(TAG, "Can't get GooglePlayContent. (packageName: " + packageName + ")");
                    resultCursor.moveToNext();
                    continue;
                }

                // Get label.
                String label = extractLabel(googlePlayContent);

                // Download icon.
                String fileName = packageName + ".png";
                File iconFile = downloadIcon(googlePlayContent, fileName);

                // A slot needs both values; a row missing either is skipped without using up a
                // slot.
                if (label == null || iconFile == null) {
                    Logger.error(TAG, "Can't get label or icon.");
                    // Skip not found app
                    resultCursor.moveToNext();
                    continue;
                }

                // 情報保存
                prefs.putString(PACKAGE_NAME_PREFIX_KEY + index, packageName,
                        false);
                // The three keys for one app share the suffix index, matching how
                // getRecommendedApps reads slot i.
                prefs.putString(LABEL_PREFIX_KEY + index, label, false);
                prefs.putString(ICON_PATH_PREFIX_KEY + index,
                        iconFile.getAbsolutePath(), false);
                index++;
                resultCursor.moveToNext();
            }

            // Reached once the loop ends, by running out of rows or hitting the cap, so the
            // timeout no longer applies to this run.
            handler.removeCallbacks(timeoutTask);

            if (isCancelled()) {
                // Cancelled. Just return.
                return null;
            } else if (index > 0) {
                // COUNT保存
                prefs.putInt(COUNT_KEY, index, false);
                // update_completed_at is written only on this success path, and isUpdateTimedOut
                // checks for its presence.
                prefs.putLong(UPDATE_COMPLETED_AT_KEY,
                        System.currentTimeMillis(), false);
                prefs.putBoolean(UPDATING_KEY, false, false);
                prefs.commit();
                return true;
            } else {
                // With no app saved, the update counts as failed and neither count nor completion
                // time is written, so getCount stays 0.
                prefs.putBoolean(UPDATING_KEY, false, false);
                prefs.putBoolean(UPDATE_FAILED_KEY, true, false);
                prefs.commit();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Notify result.
            if (listener != null) {
                // AsyncTask calls onCancelled instead of onPostExecute for a cancelled task, so
                // result here is the true or false from a finished run, never the null returned on
                // cancel.
                if (result.booleanValue()) {
                    listener.onSuccess();
                } else {
                    // A finished run with no saved apps reports REASON_ERROR, while timeout and
                    // setup or load failure report REASON_TIMEOUT.
                    listener.onFailure(UpdateListener.REASON_ERROR);
                }
            }
        }
    }

    /**
     * リコメンドアプリのリストを表すクラス
     */
    public static class RecommendedApp {

        /**
         * パッケージ名。
         */
        private final String packageName;

        /**
         * アイコンBitmap。
         */
        private final Bitmap icon;

        /**
         * アプリ名。
         */
        private final String label;

        /**
         * コンストラクタ
         *
         * @param packageName パッケージ名
         * @param icon        アイコンBitmap
         * @param label       アプリ名
         */
        public RecommendedApp(String packageName, Bitmap icon, String label) {
            super();
            this.packageName = packageName;
            this.icon = icon;
            this.label = label;
        }

        /**
         * 'packageName'を取得する。
         *
         * @return 'packageName'
         */
        public String getPackageName() {
            return packageName;
        }

        /**
         * 'icon'を取得する。
         *
         * @return 'icon'
         */
        public Bitmap getIcon() {
            // May be null when getRecommendedApps could not decode the stored icon file.
            return icon;
        }

        /**
         * 'label'を取得する。
         *
         * @return 'label'
         */
        public String getLabel() {
            return label;
        }

    }

    /**
     * リコメンドアプリ更新処理の進捗を通知するリスナー。
     *
     */
    public interface UpdateListener {

        /**
         * 失敗理由： タイムアウト
         */
        public static final int REASON_TIMEOUT = 0;

        /**
         * 失敗理由： エラー
         */
        public static final int REASON_ERROR = 1;

        /**
         * 更新処理の成功を通知する。
         */
        public abstract void onSuccess();

        /**
         * 更新処理の失敗を通知する。
         *
         * @param reason 失敗理由コード
         */
        public abstract void onFailure(int reason);

    }

}
