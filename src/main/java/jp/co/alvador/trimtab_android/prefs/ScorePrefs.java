package jp.co.alvador.trimtab_android.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.Metadata;
import kotlin.jvm.JvmStatic;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;

@Metadata(mv = {1, 1, 15}, bv = {1, 0, 3}, k = 1, d1 = {"\0,\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000b\n\0\n\u0002\u0010\b\n\0\n\u0002\u0010\u0002\n\u0002\b\u0003\u0018\0 \u000e2\u00020\u0001:\u0001\u000eB\u000f\b\u0002\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004J\u0006\u0010\u0007\u001a\u00020\bJ\u0006\u0010\t\u001a\u00020\nJ\u000e\u0010\u000b\u001a\u00020\f2\u0006\u0010\r\u001a\u00020\nR\u000e\u0010\u0005\u001a\u00020\u0006X\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u000f"}, d2 = {"Ljp/co/alvador/trimtab_android/prefs/ScorePrefs;", "", "context", "Landroid/content/Context;", "(Landroid/content/Context;)V", "mPrefs", "Landroid/content/SharedPreferences;", "contains", "", "get", "", "put", "", "point", "Companion", "app_release"})
public final class ScorePrefs {
    private final SharedPreferences mPrefs;
    private static final String PREFS_NAME = "score";
    private static final String KEY_POINT = "score";
    public static final ScorePrefs.Companion Companion = new ScorePrefs.Companion(null);
    
    private ScorePrefs(Context context) {
        super();
        SharedPreferences sharedPreferences = context.getSharedPreferences("score", 0);
        Intrinsics.checkExpressionValueIsNotNull(sharedPreferences, "context.getSharedPrefere\u2026ME, Context.MODE_PRIVATE)");
        this.mPrefs = sharedPreferences;
    }
    
    public final int get() {
        return this.mPrefs.getInt("score", 0);
    }
    
    public final void put(int point) {
        this.mPrefs.edit().putInt("score", point).apply();
    }
    
    public final boolean contains() {
        return this.mPrefs.contains("score");
    }
    
    public ScorePrefs(Context context, DefaultConstructorMarker marker) {
        this(context);
    }
    
    @JvmStatic
    @NotNull
    public static final ScorePrefs load(@NotNull Context context) {
        return ScorePrefs.Companion.load(context);
    }
    
    @Metadata(mv = {1, 1, 15}, bv = {1, 0, 3}, k = 1, d1 = {"\0 \n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u0010\u0010\u0006\u001a\u00020\u00072\u0006\u0010\b\u001a\u00020\tH\u0007R\u000e\u0010\u0003\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\0\u00a8\u0006\n"}, d2 = {"Ljp/co/alvador/trimtab_android/prefs/ScorePrefs$Companion;", "", "()V", "KEY_POINT", "", "PREFS_NAME", "load", "Ljp/co/alvador/trimtab_android/prefs/ScorePrefs;", "context", "Landroid/content/Context;", "app_release"})
    public static final class Companion {
        @JvmStatic
        @NotNull
        public final ScorePrefs load(@NotNull Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            return new ScorePrefs(context, null);
        }
        
        private Companion() {
            super();
        }
        
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
