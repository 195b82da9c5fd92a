package jp.co.alvador.trimtab_android.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;

@Metadata(mv = {1, 1, 15}, bv = {1, 0, 3}, k = 1, d1 = {"\0(\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000e\n\u0002\b\u0005\n\u0002\u0010\u000b\n\u0002\b\b\u0018\0 \u00152\u00020\u0001:\u0001\u0015B\r\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004J\u0006\u0010\u0014\u001a\u00020\u000eR\u000e\u0010\u0005\u001a\u00020\u0006X\u0082\u0004\u00a2\u0006\u0002\n\0R$\u0010\t\u001a\u00020\b2\u0006\u0010\u0007\u001a\u00020\b8F@FX\u0086\u000e\u00a2\u0006\f\u001a\u0004\b\n\u0010\u000b\"\u0004\b\f\u0010\rR$\u0010\u000f\u001a\u00020\u000e2\u0006\u0010\u0007\u001a\u00020\u000e8F@FX\u0086\u000e\u00a2\u0006\f\u001a\u0004\b\u0010\u0010\u0011\"\u0004\b\u0012\u0010\u0013\u00a8\u0006\u0016"}, d2 = {"Ljp/co/alvador/trimtab_android/prefs/ReferrerPrefs;", "", "context", "Landroid/content/Context;", "(Landroid/content/Context;)V", "mPrefs", "Landroid/content/SharedPreferences;", "value", "", "referrerData", "getReferrerData", "()Ljava/lang/String;", "setReferrerData", "(Ljava/lang/String;)V", "", "registered", "getRegistered", "()Z", "setRegistered", "(Z)V", "hasData", "Companion", "app_release"})
public final class ReferrerPrefs {
    private final SharedPreferences mPrefs;
    private static final String PREFS_NAME = "referrer_details";
    private static final String KEY_REGISTERED = "registered";
    private static final String KEY_REFERRER_DATA = "referrer_data";
    public static final ReferrerPrefs.Companion Companion = new ReferrerPrefs.Companion(null);
    
    public ReferrerPrefs(@NotNull Context context) {
        super();
        Intrinsics.checkParameterIsNotNull(context, "context");
        SharedPreferences sharedPreferences = context.getSharedPreferences("referrer_details", 0);
        Intrinsics.checkExpressionValueIsNotNull(sharedPreferences, "context.getSharedPrefere\u2026ME, Context.MODE_PRIVATE)");
        this.mPrefs = sharedPreferences;
    }
    
    public final void setReferrerData(@NotNull String value) {
        Intrinsics.checkParameterIsNotNull(value, "value");
        this.mPrefs.edit().putString("referrer_data", value).commit();
    }
    
    public final void setRegistered(boolean value) {
        this.mPrefs.edit().putBoolean("registered", value).commit();
    }
    
    public final boolean getRegistered() {
        return this.mPrefs.getBoolean("registered", false);
    }
    
    @NotNull
    public final String getReferrerData() {
        String referrerData = this.mPrefs.getString("referrer_data", "");
        if (referrerData == null) {
            Intrinsics.throwNpe();
        }
        return referrerData;
    }
    
    public final boolean hasData() {
        return this.mPrefs.contains("referrer_data");
    }
    
    @Metadata(mv = {1, 1, 15}, bv = {1, 0, 3}, k = 1, d1 = {"\0 \n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u0003\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u000e\u0010\u0007\u001a\u00020\b2\u0006\u0010\t\u001a\u00020\nR\u000e\u0010\u0003\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0006\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\0\u00a8\u0006\u000b"}, d2 = {"Ljp/co/alvador/trimtab_android/prefs/ReferrerPrefs$Companion;", "", "()V", "KEY_REFERRER_DATA", "", "KEY_REGISTERED", "PREFS_NAME", "load", "Ljp/co/alvador/trimtab_android/prefs/ReferrerPrefs;", "context", "Landroid/content/Context;", "app_release"})
    public static final class Companion {
        @NotNull
        public final ReferrerPrefs load(@NotNull Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            return new ReferrerPrefs(context);
        }
        
        private Companion() {
            super();
        }
        
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
