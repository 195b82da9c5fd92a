/*
 * Runnable started by PackageChangeReceiver on a package-added broadcast; run makes AppInfoCache
 * read the third-party package list again from PackageManager.
 */
package jp.co.alvador.trimtab_core.util;

class PackageListRefresher implements Runnable {
    final AppInfoCache.PackageChangeReceiver receiver;
    final AppInfoCache appInfoCache;

    PackageListRefresher(AppInfoCache.PackageChangeReceiver receiver, AppInfoCache appInfoCache) {
        this.receiver = receiver;
        this.appInfoCache = appInfoCache;
    }

    @Override
    public void run() {
        appInfoCache.fetchPackageNames(true);
    }
}
