/*
 * Keeps a per-tag count of message clicks, stored through ClickedMessagesPrefs, behind one shared
 * instance returned by getInstance. Each call loads the preferences again, so the model itself
 * holds no count between calls.
 */
package jp.co.alvador.trimtab_android.model;

import android.content.Context;

import jp.co.alvador.trimtab_android.prefs.ClickedMessagesPrefs;
import kotlin.jvm.JvmOverloads;
import kotlin.jvm.JvmStatic;

import org.jetbrains.annotations.NotNull;

/**
 * メッセージを扱うクラス
 */
public final class MessageModel {
    @NotNull
    private static final MessageModel sInstance = new MessageModel();
    /**
     * Tag strings that callers pass as messageTag; each tag keeps its own independent count.
     */
    @NotNull
    public static final String MESSAGE_TAG_RECOMMEND_BEFORE = "recommend_before";
    @NotNull
    public static final String MESSAGE_TAG_RECOMMEND_AFTER = "recommend_after";
    @NotNull
    public static final String MESSAGE_TAG_TWITTER = "twitter";
    @NotNull
    public static final String MESSAGE_TAG_FACEBOOK = "facebook";
    public static final jp.co.alvador.trimtab_android.model.MessageModel.Companion Companion = new Companion();
    
    private MessageModel() {
        super();
    }
    
    @JvmStatic
    @NotNull
    public static final jp.co.alvador.trimtab_android.model.MessageModel getInstance() {
        return Companion.getInstance();
    }
    
    /**
     * Returns the stored count for messageTag as ClickedMessagesPrefs reports it.
     */
    public final int getClickedCount(@NotNull
    android.content.Context context, @NotNull
    java.lang.String messageTag) {
        return ClickedMessagesPrefs.Companion.load(context).getClickedCount(messageTag);
    }
    
    /**
     * Reads the current count, adds value, and writes the result back. When count is above
     * Integer.MAX_VALUE - value, the count is pinned at the maximum; for example, count = MAX-1
     * with value 5 fails the check and stores MAX.
     */
    @JvmOverloads
    public final void increaseClickedCount(@NotNull
    android.content.Context context, @NotNull
    java.lang.String messageTag, int value) {
        ClickedMessagesPrefs preference = ClickedMessagesPrefs.Companion.load(context);
        int count = preference.getClickedCount(messageTag);
        // 桁あふれしないよう Integer.MAX_VALUE で止める
        preference.putClickedCount(messageTag, count <= Integer.MAX_VALUE - value ? count + value : Integer.MAX_VALUE);
    }
    
    /**
     * Convenience overload that adds one click.
     */
    @JvmOverloads
    public final void increaseClickedCount(@NotNull
    android.content.Context context, @NotNull
    java.lang.String messageTag) {
        increaseClickedCount(context, messageTag, 1);
    }
    
    public static final class Companion {
        
        private Companion() {
            super();
        }
        
        @NotNull
        public final jp.co.alvador.trimtab_android.model.MessageModel getSInstance() {
            return sInstance;
        }
        
        @JvmStatic
        @NotNull
        public final jp.co.alvador.trimtab_android.model.MessageModel getInstance() {
            return getSInstance();
        }
    }
}
