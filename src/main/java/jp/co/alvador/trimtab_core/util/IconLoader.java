package jp.co.alvador.trimtab_core.util;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.google.common.cache.CacheLoader;

/**
 * This is the loader for iconCache. A NameNotFoundException from loadIconFromPackageManager
 * reaches getIcon wrapped in ExecutionException, and nothing is cached for it.
 */
class IconLoader extends CacheLoader<String, Drawable> {
    final AppInfoCache owner;

    IconLoader(AppInfoCache owner) {
        this.owner = owner;
    }

    public Drawable loadIcon(String packageName) throws PackageManager.NameNotFoundException {
        return owner.loadIconFromPackageManager(packageName);
    }

    @Override
    public Drawable load(String packageName) throws PackageManager.NameNotFoundException {
        return loadIcon(packageName);
    }
}
