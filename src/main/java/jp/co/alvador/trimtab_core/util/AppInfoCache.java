/*
 * Keeps one shared cache of third-party app package names, labels and icons read from
 * PackageManager. getLabel and getIcon read Guava loading caches whose LabelLoader and IconLoader
 * call back into loadLabelFromPackageManager or loadIconFromPackageManager. Those two methods
 * first check the name against the list from fetchPackageNames. That list is built on first use
 * and then kept in cachedPackageNames. Receivers registered by the constructor rebuild the list on
 * a new thread when a package is added, drop a name when one is removed, and clear labels on a
 * locale change.
 */
package jp.co.alvador.trimtab_core.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.LoadingCache;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * パッケージ管理機能を提供します。
 */
public class AppInfoCache {
    private static final String TAG = "TrimtabCore.Util";
    /**
     * Packages whose names start with this prefix are left out of the third-party list even when
     * they are not system apps.
     */
    private static final String OWN_PACKAGE_PREFIX = "jp.co.alvador.";
    /**
     * Each of the two caches holds at most this many entries, and Guava evicts entries to stay
     * within it.
     */
    private static final int MAX_CACHE_SIZE = 200;
    /**
     * 600 seconds, that is 10 minutes; an entry not read for that long is dropped and loaded again
     * on the next get.
     */
    private static final int EXPIRE_SECONDS = 60*10;
    private static AppInfoCache instance = null;
    private static final Object lock = new Object();

    private final Context appContext;
    private final LoadingCache<String, String> labelCache;
    private final LoadingCache<String, Drawable> iconCache;
    /**
     * Null until the first fetchPackageNames call. It is replaced whole on a refresh and shrunk in
     * place by removePackageName. Callers only ever receive copies of it.
     */
    private List<String> cachedPackageNames;

    private AppInfoCache(Context appContext) {
        this.appContext = appContext;
        this.labelCache = CacheBuilder.newBuilder()
                .maximumSize(MAX_CACHE_SIZE)
                .expireAfterAccess(EXPIRE_SECONDS, TimeUnit.SECONDS)
                .build(new LabelLoader(this));
        this.iconCache = CacheBuilder.newBuilder()
                .maximumSize(MAX_CACHE_SIZE)
                .expireAfterAccess(EXPIRE_SECONDS, TimeUnit.SECONDS)
                .build(new IconLoader(this));
        // The constructor runs only when getInstance first creates the instance, so registration
        // happens once.
        registerPackageReceiver();
    }

    /**
     * The application context is stored rather than the caller's context, so the singleton does
     * not hold on to an Activity. Later calls ignore their argument and return the first instance.
     */
    public static AppInfoCache getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new AppInfoCache(context.getApplicationContext());
            }
        }
        return instance;
    }

    /**
     * Returns true only for apps without FLAG_SYSTEM whose names lie outside OWN_PACKAGE_PREFIX. A
     * user-installed app with another prefix gives true; an app flagged as system gives false
     * whatever its name.
     */
    private static boolean isThirdParty(ApplicationInfo applicationInfo) {
        // システムアプリかチェック
        boolean isSystemApp = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        if (isSystemApp) {
            return false;
        } else {
            // 自社アプリかチェック
            String packageName = applicationInfo.packageName;
            return !packageName.startsWith(OWN_PACKAGE_PREFIX);
        }
    }

    /**
     * パッケージ名からアプリの表示名を取得します.
     *
     * @param packageName 表示名を取得したいアプリのパッケージ名
     * @return 取得した表示名
     * @throws PackageManager.NameNotFoundException 指定パッケージが見つからない場合
     */
    final String loadLabelFromPackageManager(String packageName)
            throws PackageManager.NameNotFoundException {
        // A name missing from the cached third-party list fails here without a PackageManager
        // query. So system apps and own-prefix apps never get a label, and a newly added app fails
        // until the list is rebuilt.
        if (!this.getPackageNames().contains(packageName)) {
            throw new PackageManager.NameNotFoundException(
                    String.format("%s package not found.", packageName));
        }
        Logger.debug(TAG, String.format(
                "loading label for %s package from PackageManager...", packageName));
        PackageManager pm = appContext.getPackageManager();
        ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName,
                PackageManager.GET_META_DATA);
        // The label is turned into a String so the cache holds plain text.
        return applicationInfo.loadLabel(pm).toString();
    }

    final Drawable loadIconFromPackageManager(String packageName)
            throws PackageManager.NameNotFoundException {
        // This uses the same name-list check as loadLabelFromPackageManager.
        if (!this.getPackageNames().contains(packageName)) {
            throw new PackageManager.NameNotFoundException(
                    String.format("%s package not found.", packageName));
        }
        Logger.debug(TAG, String.format(
                "loading icon for %s package from PackageManager...",
                packageName));
        PackageManager pm = appContext.getPackageManager();
        ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName,
                PackageManager.GET_META_DATA);
        return applicationInfo.loadIcon(pm);
    }

    /**
     * Two receivers are registered. One filter carries the package data scheme; the other has no
     * data scheme. Both deliver to PackageChangeReceiver.onReceive.
     */
    private void registerPackageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.setPriority(999);
        filter.addDataScheme("package");
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_REMOVED");
        filter.addAction("android.intent.action.LOCALE_CHANGED");
        appContext.registerReceiver(new PackageChangeReceiver(), filter);
        appContext.registerReceiver(new PackageChangeReceiver(),
                new IntentFilter("android.intent.action.LOCALE_CHANGED"));
    }

    /**
     * パッケージ名からアプリの表示名を取得します.
     *
     * @param packageName 表示名を取得したいアプリのパッケージ名
     * @return 取得した表示名
     * @throws PackageManager.NameNotFoundException 指定パッケージが見つからない場合
     */
    public String getLabel(String packageName) throws PackageManager.NameNotFoundException {
        try {
            // On a miss, LabelLoader.load runs; a successful label is then cached under the
            // package name.
            return labelCache.get(packageName);
        }catch(ExecutionException e){
            // Any loader failure, which Guava wraps in ExecutionException, becomes
            // NameNotFoundException carrying the package name; the original cause is not attached.
            throw new PackageManager.NameNotFoundException(
                    String.format("%s package not found.", packageName));
        }
    }

    /**
     * サードパーティー製なアプリケーションのパッケージ名リストを取得します.
     * 内部でキャッシュを持っているので、毎回PackageManagerアクセスしていません。
     * 新規にパッケージが追加された時に、キャッシュの再構築するブロードキャストレシーバを有しています。
     * 明示的にパッケージ名リストを更新したい場合は、fetchPackageNames(true)を使用して下さい。
     *
     * @return パッケージ名リスト
     */
    public List<String> getPackageNames() {
        return fetchPackageNames(false);
    }

    /**
     * サードパーティー製なアプリケーションのパッケージ名リストを取得します.
     * 内部でキャッシュを持っています。明示的にパッケージ名リストを更新したい場合は、refreshをtrueにして下さい。
     *
     * @param refresh trueを指定した場合は、パッケージ名リストを更新します。デフォルトはfalseです。
     * @return パッケージ名リスト
     */
    public List<String> fetchPackageNames(boolean refresh) {
        // The list is rebuilt on an explicit refresh or on first use. Otherwise the list from the
        // last build, minus any names removed since, is reused.
        if(refresh || cachedPackageNames == null){
            Logger.debug(TAG, "loading package list from PackageManager...");
            PackageManager packageManager = appContext.getPackageManager();
            List<ApplicationInfo> applications
                    = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
            List<String> packageNames = new ArrayList<String>();
            for (ApplicationInfo applicationInfo : applications) {
                if (isThirdParty(applicationInfo)) {
                    packageNames.add(applicationInfo.packageName);
                }
            }
            cachedPackageNames = packageNames;
        }
        // A new copy is returned each time, so callers cannot change cachedPackageNames. An empty
        // list means no third-party apps were found, not an error.
        return new ArrayList<String>(cachedPackageNames);
    }

    /**
     * パッケージ名からアプリのアイコンを取得します.
     *
     * @param packageName アイコンを取得したいアプリのパッケージ名
     * @return 取得したアイコン
     * @throws PackageManager.NameNotFoundException 指定パッケージが見つからない場合
     */
    public Drawable getIcon(String packageName) throws PackageManager.NameNotFoundException {
        try{
            // Icons are cached like labels, in a separate cache with the same size and expiry
            // limits.
            return iconCache.get(packageName);
        }catch (ExecutionException e){
            // 例外の種類を変更
            throw new PackageManager.NameNotFoundException(
                    String.format("%s package not found.", packageName));
        }
    }

    /**
     * パッケージ名→アプリ表示名のキャッシュをクリアします.
     */
    public void clearLabelCache() {
        // キャッシュクリア
        Logger.debug(TAG, "clearing label cache...");
        labelCache.invalidateAll();
    }

    /**
     * パッケージ名→アプリアイコンのキャッシュをクリアします.
     */
    public void clearIconCache() {
        // キャッシュクリア
        Logger.debug(TAG, "clearing icon cache...");
        iconCache.invalidateAll();
    }

    /**
     * Only the name list changes; a cached label or icon for the name stays until it expires or a
     * clear call. Before the first fetch there is nothing to remove, and that fetch reads
     * PackageManager anyway.
     */
    public void removePackageName(String packageName){
        if(cachedPackageNames != null) {
            cachedPackageNames.remove(packageName);
        }
    }

    /**
     * The package name list is left untouched.
     */
    public void clearCaches(){
        clearLabelCache();
        clearIconCache();
    }

    /**
     * Holds no state of its own; each broadcast looks up the singleton through getInstance with
     * the receiving context.
     */
    static class PackageChangeReceiver extends BroadcastReceiver {
        private PackageChangeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            AppInfoCache appInfoCache = getInstance(context);
            String action = intent.getAction();
            // An added package triggers a full rebuild on a new thread, so onReceive returns
            // without waiting for PackageManager; a removal edits the list directly.
            if (action.equals("android.intent.action.PACKAGE_ADDED")) {
                // パッケージを追加した場合はキャッシュを更新
                new Thread(new PackageListRefresher(this, appInfoCache)).start();
            } else if (action.equals("android.intent.action.PACKAGE_REMOVED")) {
                // The data string has the form package:<name>, so removing the scheme prefix
                // leaves the bare name: package:com.sample.app gives com.sample.app.
                String packageName = intent.getDataString()
                        .replace("package:", "");
                appInfoCache.removePackageName(packageName);
            } else if (action.equals("android.intent.action.LOCALE_CHANGED")) {
                // multi language対応の場合
                appInfoCache.clearLabelCache();
            }
        }
    }
}
