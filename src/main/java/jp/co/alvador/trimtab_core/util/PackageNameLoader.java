/*
 * Guava cache loader for PackageInfoCache: whatever the key, load returns a new list of every
 * installed package name from getInstalledPackageNames.
 */
package jp.co.alvador.trimtab_core.util;

import com.google.common.cache.CacheLoader;

import java.util.List;

class PackageNameLoader extends CacheLoader<String, List<String>> {
    final PackageInfoCache owner;

    PackageNameLoader(PackageInfoCache owner) {
        this.owner = owner;
    }

    public List<String> loadPackageNames(String key) {
        return owner.getInstalledPackageNames();
    }

    @Override
    public List<String> load(String key) {
        return loadPackageNames(key);
    }
}
