package jp.co.alvador.trimtab_android.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;

@Metadata(k = 1, mv = {1, 1, 15}, bv = {1, 0, 3}, d1 = "\0(\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\b\n\u0002\b\u0003\n\u0002\u0010\u0002\n\u0002\b\u0002\u0018\0 \r2\u00020\u0001:\u0001\rB\u000f\b\u0002\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004J\u000e\u0010\u000b\u001a\u00020\f2\u0006\u0010\u0007\u001a\u00020\bR\u000e\u0010\u0005\u001a\u00020\u0006X\u0082\u0004\u00a2\u0006\u0002\n\0R\u0011\u0010\u0007\u001a\u00020\b8F\u00a2\u0006\u0006\u001a\u0004\b\t\u0010\n\u00a8\u0006\u000e", d2 = {"Ljp/co/alvador/trimtab_android/prefs/CollectionPointPrefs;", "", "context", "Landroid/content/Context;", "(Landroid/content/Context;)V", "mPrefs", "Landroid/content/SharedPreferences;", "point", "", "getPoint", "()I", "putPoint", "", "Companion", "app_release"})
public final class CollectionPointPrefs {
    private final android.content.SharedPreferences mPrefs;
    private static final java.lang.String PREFS_NAME = "collection_point";
    private static final java.lang.String KEY_POINT = "point";
    public static final jp.co.alvador.trimtab_android.prefs.CollectionPointPrefs.Companion Companion = new CollectionPointPrefs.Companion(null);

    private CollectionPointPrefs(android.content.Context context) {
        super();
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mPrefs = sharedPreferences;
    }

    public final int getPoint() {
        return mPrefs.getInt(KEY_POINT, 0);
    }

    public final void putPoint(int point) {
        mPrefs.edit().putInt(KEY_POINT, point).apply();
    }

    public CollectionPointPrefs(android.content.Context context, DefaultConstructorMarker $constructor_marker) {
        this(context);
    }

    @kotlin.jvm.JvmStatic()
    @org.jetbrains.annotations.NotNull
    public static final jp.co.alvador.trimtab_android.prefs.CollectionPointPrefs load(@org.jetbrains.annotations.NotNull android.content.Context context) {
        return Companion.load(context);
    }

    @Metadata(k = 1, mv = {1, 1, 15}, bv = {1, 0, 3}, d1 = "\0 \n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u0010\u0010\u0006\u001a\u00020\u00072\u0006\u0010\b\u001a\u00020\tH\u0007R\u000e\u0010\u0003\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\0\u00a8\u0006\n", d2 = {"Ljp/co/alvador/trimtab_android/prefs/CollectionPointPrefs$Companion;", "", "()V", "KEY_POINT", "", "PREFS_NAME", "load", "Ljp/co/alvador/trimtab_android/prefs/CollectionPointPrefs;", "context", "Landroid/content/Context;", "app_release"})
    public static final class Companion {

        private Companion() {
            super();
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        @kotlin.jvm.JvmStatic()
        @org.jetbrains.annotations.NotNull
        public final jp.co.alvador.trimtab_android.prefs.CollectionPointPrefs load(@org.jetbrains.annotations.NotNull android.content.Context context) {
            return new CollectionPointPrefs(context, null);
        }

    }

}
