package jp.co.alvador.trimtab_android.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;

@Metadata(mv = {1, 1, 15}, bv = {1, 0, 3}, k = 1, d1 = {"\0.\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000b\n\u0002\b\u0006\n\u0002\u0010\u000e\n\0\n\u0002\u0010\u0002\n\u0002\b\u0005\u0018\0 \u00152\u00020\u0001:\u0001\u0015B\u000f\b\u0002\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004J\u0011\u0010\r\u001a\u00020\b2\u0006\u0010\u000e\u001a\u00020\u000fH\u0086\u0002J\u000e\u0010\u0010\u001a\u00020\u00112\u0006\u0010\u0012\u001a\u00020\bJ\u000e\u0010\u0013\u001a\u00020\u00112\u0006\u0010\u0014\u001a\u00020\bR\u000e\u0010\u0005\u001a\u00020\u0006X\u0082\u0004\u00a2\u0006\u0002\n\0R\u0011\u0010\u0007\u001a\u00020\b8F\u00a2\u0006\u0006\u001a\u0004\b\t\u0010\nR\u0011\u0010\u000b\u001a\u00020\b8F\u00a2\u0006\u0006\u001a\u0004\b\f\u0010\n\u00a8\u0006\u0016"}, d2 = {"Ljp/co/alvador/trimtab_android/prefs/FlagPrefs;", "", "context", "Landroid/content/Context;", "(Landroid/content/Context;)V", "mPrefs", "Landroid/content/SharedPreferences;", "taskkillHelpShown", "", "getTaskkillHelpShown", "()Z", "uninstallHelpShown", "getUninstallHelpShown", "contains", "key", "", "putTaskkillHelpShown", "", "taskkillLaunched", "putUninstallHelpShown", "uninstallLaunched", "Companion", "app_release"})
public final class FlagPrefs {
    private final SharedPreferences mPrefs;
    private static final String PREFS_NAME = "flag";
    private static final String KEY_UNINSTALL_HELP_SHOWN = "uninstall_help_shown";
    private static final String KEY_TASKKILL_HELP_SHOWN = "taskkill_help_shown";
    public static final FlagPrefs.Companion Companion = new FlagPrefs.Companion(null);
    
    private FlagPrefs(Context context) {
        super();
        SharedPreferences sharedPreferences = context.getSharedPreferences("flag", 0);
        Intrinsics.checkExpressionValueIsNotNull(sharedPreferences, "context.getSharedPrefere\u2026ME, Context.MODE_PRIVATE)");
        this.mPrefs = sharedPreferences;
    }
    
    public final void putUninstallHelpShown(boolean uninstallLaunched) {
        this.mPrefs.edit().putBoolean("uninstall_help_shown", uninstallLaunched).apply();
    }
    
    public final boolean getUninstallHelpShown() {
        return this.mPrefs.getBoolean("uninstall_help_shown", false);
    }
    
    public final boolean contains(@NotNull String key) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        return this.mPrefs.contains(key);
    }
    
    public final void putTaskkillHelpShown(boolean taskkillLaunched) {
        this.mPrefs.edit().putBoolean("taskkill_help_shown", taskkillLaunched).apply();
    }
    
    public final boolean getTaskkillHelpShown() {
        return this.mPrefs.getBoolean("taskkill_help_shown", false);
    }
    
    public FlagPrefs(Context context, DefaultConstructorMarker marker) {
        this(context);
    }
    
    @Metadata(mv = {1, 1, 15}, bv = {1, 0, 3}, k = 1, d1 = {"\0 \n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u0003\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u000e\u0010\u0007\u001a\u00020\b2\u0006\u0010\t\u001a\u00020\nR\u000e\u0010\u0003\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0006\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\0\u00a8\u0006\u000b"}, d2 = {"Ljp/co/alvador/trimtab_android/prefs/FlagPrefs$Companion;", "", "()V", "KEY_TASKKILL_HELP_SHOWN", "", "KEY_UNINSTALL_HELP_SHOWN", "PREFS_NAME", "load", "Ljp/co/alvador/trimtab_android/prefs/FlagPrefs;", "context", "Landroid/content/Context;", "app_release"})
    public static final class Companion {
        @NotNull
        public final FlagPrefs load(@NotNull Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            return new FlagPrefs(context, null);
        }
        
        private Companion() {
            super();
        }
        
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
