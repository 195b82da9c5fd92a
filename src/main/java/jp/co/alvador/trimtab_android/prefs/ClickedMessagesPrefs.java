package jp.co.alvador.trimtab_android.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;

@Metadata(k = 1, mv = {1, 1, 15}, bv = {1, 0, 3}, d1 = "\0,\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\b\n\0\n\u0002\u0010\u000e\n\0\n\u0002\u0010\u0002\n\u0002\b\u0003\u0018\0 \u000e2\u00020\u0001:\u0001\u000eB\u000f\b\u0002\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004J\u000e\u0010\u0007\u001a\u00020\b2\u0006\u0010\t\u001a\u00020\nJ\u0016\u0010\u000b\u001a\u00020\f2\u0006\u0010\t\u001a\u00020\n2\u0006\u0010\r\u001a\u00020\bR\u000e\u0010\u0005\u001a\u00020\u0006X\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u000f", d2 = {"Ljp/co/alvador/trimtab_android/prefs/ClickedMessagesPrefs;", "", "context", "Landroid/content/Context;", "(Landroid/content/Context;)V", "mPrefs", "Landroid/content/SharedPreferences;", "getClickedCount", "", "messageString", "", "putClickedCount", "", "count", "Companion", "app_release"})
public final class ClickedMessagesPrefs {
    private final android.content.SharedPreferences mPrefs;
    private static final java.lang.String PREFS_NAME = "clicked_messages";
    public static final jp.co.alvador.trimtab_android.prefs.ClickedMessagesPrefs.Companion Companion = new ClickedMessagesPrefs.Companion(null);

    private ClickedMessagesPrefs(android.content.Context context) {
        super();
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mPrefs = sharedPreferences;
    }

    public final int getClickedCount(@org.jetbrains.annotations.NotNull java.lang.String messageString) {
        return mPrefs.getInt(messageString, 0);
    }

    public final void putClickedCount(@org.jetbrains.annotations.NotNull java.lang.String messageString, int count) {
        mPrefs.edit().putInt(messageString, count).apply();
    }

    public ClickedMessagesPrefs(android.content.Context context, DefaultConstructorMarker $constructor_marker) {
        this(context);
    }

    @Metadata(k = 1, mv = {1, 1, 15}, bv = {1, 0, 3}, d1 = "\0\u001e\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u000e\u0010\u0005\u001a\u00020\u00062\u0006\u0010\u0007\u001a\u00020\bR\u000e\u0010\u0003\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\0\u00a8\u0006\t", d2 = {"Ljp/co/alvador/trimtab_android/prefs/ClickedMessagesPrefs$Companion;", "", "()V", "PREFS_NAME", "", "load", "Ljp/co/alvador/trimtab_android/prefs/ClickedMessagesPrefs;", "context", "Landroid/content/Context;", "app_release"})
    public static final class Companion {

        private Companion() {
            super();
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        @org.jetbrains.annotations.NotNull
        public final jp.co.alvador.trimtab_android.prefs.ClickedMessagesPrefs load(@org.jetbrains.annotations.NotNull android.content.Context context) {
            return new ClickedMessagesPrefs(context, null);
        }

    }

}
