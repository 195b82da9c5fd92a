package jp.co.alvador.trimtab_android.model;

import android.content.Context;
import android.content.pm.PackageManager;

import jp.co.alvador.trimtab_android.prefs.VersionPrefs;
import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;

@Metadata(k = 1, mv = {1, 1, 15}, bv = {1, 0, 3}, d1 = "\0(\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\b\n\0\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0010\u000b\n\0\n\u0002\u0010\u0002\n\u0002\b\u0002\u0018\0 \r2\u00020\u0001:\u0001\rB\u0005\u00a2\u0006\u0002\u0010\u0002J\u0016\u0010\u0003\u001a\u00020\u00042\u0006\u0010\u0005\u001a\u00020\u00062\u0006\u0010\u0007\u001a\u00020\u0004J\u0010\u0010\b\u001a\u00020\u00042\u0006\u0010\u0005\u001a\u00020\u0006H\u0002J\u000e\u0010\t\u001a\u00020\n2\u0006\u0010\u0005\u001a\u00020\u0006J\u000e\u0010\u000b\u001a\u00020\f2\u0006\u0010\u0005\u001a\u00020\u0006\u00a8\u0006\u000e", d2 = {"Ljp/co/alvador/trimtab_android/model/VersionModel;", "", "()V", "getSavedVersionCode", "", "context", "Landroid/content/Context;", "defaultVersion", "getVersionCode", "isSavedVersionCode", "", "updateVersionCode", "", "Companion", "app_release"})
public final class VersionModel {
    public static final VersionModel.Companion instance = new VersionModel.Companion(null);
    @org.jetbrains.annotations.NotNull
    private static final VersionModel sInstance = new VersionModel();

    public VersionModel() {
        super();
    }

    @kotlin.jvm.JvmStatic()
    @org.jetbrains.annotations.NotNull
    public static final VersionModel getInstance() {
        return instance.getInstance();
    }

    public final int getSavedVersionCode(@org.jetbrains.annotations.NotNull Context context, int defaultVersion) {
        return VersionPrefs.Companion.load(context).getVersionCode(defaultVersion);
    }

    public final void updateVersionCode(@org.jetbrains.annotations.NotNull Context context) {
        VersionPrefs.Companion.load(context).putVersionCode(getAppVersionCode(context));
    }

    public final boolean isSavedVersionCode(@org.jetbrains.annotations.NotNull Context context) {
        return VersionPrefs.Companion.load(context).hasVersionCode();
    }

    // Returns 0 when the package info cannot be read.
    private final int getAppVersionCode(Context context) {
        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        int versionCode = 0;
        try {
            versionCode = packageManager.getPackageInfo(packageName, 128).versionCode;
        } catch (PackageManager.NameNotFoundException e) {}
        return versionCode;
    }

    @Metadata(k = 1, mv = {1, 1, 15}, bv = {1, 0, 3}, d1 = "\0\u0014\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0004\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\b\u0010\u0007\u001a\u00020\u0004H\u0007R\u0011\u0010\u0003\u001a\u00020\u0004\u00a2\u0006\b\n\0\u001a\u0004\b\u0005\u0010\u0006\u00a8\u0006\b", d2 = {"Ljp/co/alvador/trimtab_android/model/VersionModel$Companion;", "", "()V", "sInstance", "Ljp/co/alvador/trimtab_android/model/VersionModel;", "getSInstance", "()Ljp/co/alvador/trimtab_android/model/VersionModel;", "getInstance", "app_release"})
    public static final class Companion {

        private Companion() {
            super();
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        @kotlin.jvm.JvmStatic()
        @org.jetbrains.annotations.NotNull
        public final VersionModel getInstance() {
            return getSInstance();
        }

        @org.jetbrains.annotations.NotNull
        public final VersionModel getSInstance() {
            return VersionModel.sInstance;
        }

    }

}
