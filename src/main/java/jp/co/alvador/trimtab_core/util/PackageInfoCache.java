/*
 * Caches the names of all installed packages, system ones included, under one fixed key in a Guava
 * loading cache filled through PackageNameLoader. getPackageNames serializes cache reads on the
 * cache object and turns any load failure into an empty list. getInstalledDate asks PackageManager
 * directly on each call and reads firstInstallTime by reflection.
 */
package jp.co.alvador.trimtab_core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.LoadingCache;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * インストールされたパッケージ名をキャッシュする機能を提供します.
 */
public class PackageInfoCache {
    private static final String TAG = "TrimtabCore.Util";
    private static final String CACHE_KEY = "package_name_list";
    /**
     * One entry is enough because CACHE_KEY is the only key this class uses.
     */
    private static final int MAX_SIZE = 1;
    /**
     * 3600 seconds. Expiry counts from the last read, so a list read at least hourly is never
     * reloaded, and installs or removals are not seen until it is.
     */
    private static final int EXPIRE_SECONDS = 60*60;
    private static PackageInfoCache instance = null;
    private static final Object lock = new Object();

    private final Context context;
    private final LoadingCache<String, List<String>> packageNameCache;

    public PackageInfoCache(Context context) {
        this.context = context;
        packageNameCache = CacheBuilder.newBuilder()
                .maximumSize(MAX_SIZE)
                .expireAfterAccess(EXPIRE_SECONDS, TimeUnit.SECONDS)
                .build(new PackageNameLoader(this));
    }

    public static PackageInfoCache getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new PackageInfoCache(context.getApplicationContext());
            }
        }
        return instance;
    }

    /**
     * インストールされているパッケージ名を取得します.
     *
     * @return パッケージ名
     */
    final List<String> getInstalledPackageNames() {
        PackageManager packageManager = context.getPackageManager();

        // Flags 0 ask for basic information only; every installed package, system or not, is
        // included.
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        List<String> packageNames = new ArrayList<String>();
        for (PackageInfo packageInfo : packages) {
            packageNames.add(packageInfo.packageName);
        }
        return packageNames;
    }

    /**
     * パッケージのインストール日時を取得します.
     *
     * @param packageName インストール日時を取得したいパッケージ名
     * @return インストール日時。パッケージがインストールされていない場合は null。
     */
    public Date getInstalledDate(String packageName) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo target;
        try {
            target = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // パッケージが存在しない場合はnullを返す
            return null;
        }

        Date installedTime = null;
        Class<? extends PackageInfo> c = target.getClass();
        try {
            // The public field is looked up by name. If that fails, the error is logged and null
            // is returned, just as for a package that is not installed.
            Field field = c.getField("firstInstallTime");
            long timeInMillis = field.getLong(target);
            installedTime = new Date(timeInMillis);
        } catch (Exception e) {
            Logger.error(TAG, String.format("could not get installed date for %s.",
                                            packageName), e);
        }
        return installedTime;
    }

    /**
     * 現在インストールされているパッケージのパッケージ名一覧を返します。
     * @return パッケージ名一覧
     */
    public List<String> getPackageNames() {
        List<String> packageList;
        // The list returned is the cached instance itself, not a copy.
        synchronized (packageNameCache) {
            // 取得に失敗した場合でも、空のリストを返す
            try {
                packageList = packageNameCache.get(CACHE_KEY);
            } catch (Exception e) {
                // An empty list here can mean a failed load rather than zero packages. Nothing is
                // cached for the failure, so the next call tries again.
                packageList = new ArrayList<String>();
            }
        }
        return packageList;
    }
}
