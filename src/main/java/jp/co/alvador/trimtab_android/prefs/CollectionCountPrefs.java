package jp.co.alvador.trimtab_android.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;

@Metadata(k = 1, mv = {1, 1, 15}, bv = {1, 0, 3}, d1 = "\0.\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\b\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\u0002\b\u0003\u0018\0 \u000f2\u00020\u0001:\u0001\u000fB\u000f\b\u0002\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004J\u0006\u0010\u0007\u001a\u00020\bJ\u000e\u0010\t\u001a\u00020\b2\u0006\u0010\n\u001a\u00020\u000bJ\u0016\u0010\f\u001a\u00020\r2\u0006\u0010\n\u001a\u00020\u000b2\u0006\u0010\u000e\u001a\u00020\bR\u000e\u0010\u0005\u001a\u00020\u0006X\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u0010", d2 = {"Ljp/co/alvador/trimtab_android/prefs/CollectionCountPrefs;", "", "context", "Landroid/content/Context;", "(Landroid/content/Context;)V", "mPrefs", "Landroid/content/SharedPreferences;", "getCollectedKinds", "", "getCount", "collection", "Ljp/co/alvador/trimtab_android/value/Collection;", "putCount", "", "count", "Companion", "app_release"})
public final class CollectionCountPrefs {
    private final android.content.SharedPreferences mPrefs;
    private static final java.lang.String PREFS_NAME = "collection_count";
    public static final jp.co.alvador.trimtab_android.prefs.CollectionCountPrefs.Companion Companion = new CollectionCountPrefs.Companion(null);

    private CollectionCountPrefs(android.content.Context context) {
        super();
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mPrefs = sharedPreferences;
    }

    // Number of stored collections whose count is above zero.
    public final int getCollectedKinds() {
        int kinds = 0;
        for (String key : mPrefs.getAll().keySet()) {
            if (mPrefs.getInt(key, 0) > 0) {
                kinds++;
            }
        }
        return kinds;
    }

    public final int getCount(@org.jetbrains.annotations.NotNull jp.co.alvador.trimtab_android.character.Collection collection) {
        return mPrefs.getInt(collection.toString(), 0);
    }

    public final void putCount(@org.jetbrains.annotations.NotNull jp.co.alvador.trimtab_android.character.Collection collection, int count) {
        mPrefs.edit().putInt(collection.toString(), count).apply();
    }

    public CollectionCountPrefs(android.content.Context context, DefaultConstructorMarker $constructor_marker) {
        this(context);
    }

    @kotlin.jvm.JvmStatic()
    @org.jetbrains.annotations.NotNull
    public static final jp.co.alvador.trimtab_android.prefs.CollectionCountPrefs load(@org.jetbrains.annotations.NotNull android.content.Context context) {
        return Companion.load(context);
    }

    @Metadata(k = 1, mv = {1, 1, 15}, bv = {1, 0, 3}, d1 = "\0\u001e\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u0010\u0010\u0005\u001a\u00020\u00062\u0006\u0010\u0007\u001a\u00020\bH\u0007R\u000e\u0010\u0003\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\0\u00a8\u0006\t", d2 = {"Ljp/co/alvador/trimtab_android/prefs/CollectionCountPrefs$Companion;", "", "()V", "PREFS_NAME", "", "load", "Ljp/co/alvador/trimtab_android/prefs/CollectionCountPrefs;", "context", "Landroid/content/Context;", "app_release"})
    public static final class Companion {

        private Companion() {
            super();
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        @kotlin.jvm.JvmStatic()
        @org.jetbrains.annotations.NotNull
        public final jp.co.alvador.trimtab_android.prefs.CollectionCountPrefs load(@org.jetbrains.annotations.NotNull android.content.Context context) {
            return new CollectionCountPrefs(context, null);
        }

    }

}
