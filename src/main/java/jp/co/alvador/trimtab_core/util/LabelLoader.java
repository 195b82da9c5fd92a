/*
 * Guava cache loader for the label cache in AppInfoCache. load delegates to
 * loadLabelFromPackageManager, so a NameNotFoundException reaches getLabel wrapped in
 * ExecutionException and nothing is cached for that name.
 */
package jp.co.alvador.trimtab_core.util;

import android.content.pm.PackageManager;

import com.google.common.cache.CacheLoader;

class LabelLoader extends CacheLoader<String, String> {
    final AppInfoCache owner;

    LabelLoader(AppInfoCache owner) {
        this.owner = owner;
    }

    public String loadLabel(String packageName) throws PackageManager.NameNotFoundException {
        return owner.loadLabelFromPackageManager(packageName);
    }

    @Override
    public String load(String packageName) throws PackageManager.NameNotFoundException {
        return loadLabel(packageName);
    }
}
