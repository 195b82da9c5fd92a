package jp.co.alvador.trimtab_android.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Metadata(k = 1, mv = {1, 1, 15}, bv = {1, 0, 3}, d1 = "\0\u0014\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\n\u0018\0 \r2\u00020\u0001:\u0001\rB\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u0018\u0010\u0003\u001a\u0004\u0018\u00010\u00048\u0006X\u0087\u0004\u00a2\u0006\b\n\0\u001a\u0004\b\u0005\u0010\u0006R\u0011\u0010\u0007\u001a\u00020\u00048F\u00a2\u0006\u0006\u001a\u0004\b\b\u0010\u0006R\u0018\u0010\t\u001a\u0004\u0018\u00010\u00048\u0006X\u0087\u0004\u00a2\u0006\b\n\0\u001a\u0004\b\n\u0010\u0006R\u0018\u0010\u000b\u001a\u0004\u0018\u00010\u00048\u0006X\u0087\u0004\u00a2\u0006\b\n\0\u001a\u0004\b\f\u0010\u0006\u00a8\u0006\u000e", d2 = {"Ljp/co/alvador/trimtab_android/entity/RecommendApp;", "", "()V", "iconPath", "", "getIconPath", "()Ljava/lang/String;", "iconUrl", "getIconUrl", "name", "getName", "packageName", "getPackageName", "Companion", "app_release"})
public final class RecommendApp {
    private final static String ICON_PATH_BASE = "https://img.apps.example/store-applications/";
    public final static Companion Companion = new Companion();
    @Expose
    @SerializedName(value = "package_name")
    @Nullable
    private String packageName;
    @Expose
    @SerializedName(value = "name")
    @Nullable
    private String name;
    @Expose
    @SerializedName(value = "icon_path")
    @Nullable
    private String iconPath;

    private RecommendApp() {
    }

    @Nullable
    public final String getPackageName() {
        return this.packageName;
    }

    @Nullable
    public final String getName() {
        return this.name;
    }

    @Nullable
    public final String getIconPath() {
        return this.iconPath;
    }

    @NotNull
    public final String getIconUrl() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(ICON_PATH_BASE);
        String str = this.iconPath;
        if (str == null) {
            Intrinsics.throwNpe();
        }
        stringBuilder.append(str);
        return stringBuilder.toString();
    }

    @Metadata(k = 1, mv = {1, 1, 15}, bv = {1, 0, 3}, d1 = "\0\u0012\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u000e\u0010\u0003\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\0\u00a8\u0006\u0005", d2 = {"Ljp/co/alvador/trimtab_android/entity/RecommendApp$Companion;", "", "()V", "ICON_PATH_BASE", "", "app_release"})
    public static final class Companion {
        private Companion() {
        }
    }
}
