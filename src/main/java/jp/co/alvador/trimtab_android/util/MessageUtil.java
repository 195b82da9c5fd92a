/*
 * Picks which follow-up message fragment to show after a blank, Facebook, recommend or Twitter
 * screen. The Facebook and Twitter paths read per-key clicked counts from the MessageModel
 * singleton, so a prompt appears only while its count is still zero. When no prompt applies, a new
 * empty Fragment is returned so callers always get a non-null fragment. INSTANCE holds no state.
 */
package jp.co.alvador.trimtab_android.util;

import android.content.Context;

import androidx.fragment.app.Fragment;

import jp.co.alvador.trimtab_android.fragment.message.FacebookMessageFragment;
import jp.co.alvador.trimtab_android.fragment.message.RecommendMessageFragment;
import jp.co.alvador.trimtab_android.fragment.message.TwitterMessageFragment;
import jp.co.alvador.trimtab_android.model.MessageModel;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class MessageUtil {
  public static final MessageUtil INSTANCE = new MessageUtil();
  @NotNull
  public final Fragment showMessageAfterBlank() {
    return new Fragment();
  }
  
  @NotNull
  public final Fragment showMessageAfterFacebook(@NotNull Context context) {
    Intrinsics.checkParameterIsNotNull(context, "context");
    MessageModel messageModel = MessageModel.Companion.getInstance();
    // Facebook is checked before Twitter. With facebook=0 and twitter=0 the Facebook fragment is
    // returned; with facebook=3 and twitter=0 the Twitter fragment is returned; with both nonzero
    // an empty Fragment is returned.
    if (messageModel.getClickedCount(context, "facebook") == 0)
      return (Fragment)FacebookMessageFragment.companion.clearViewCache(); 
    if (messageModel.getClickedCount(context, "twitter") == 0)
      return (Fragment)TwitterMessageFragment.companion.clearViewCache(); 
    return (Fragment)new Fragment();
  }
  
  @NotNull
  public final Fragment showMessageAfterRecommend() {
    return (Fragment)RecommendMessageFragment.Companion.clearCachedViews();
  }
  
  @NotNull
  public final Fragment showMessageAfterTwitter(@NotNull Context context) {
    Intrinsics.checkParameterIsNotNull(context, "context");
    // Uses the same zero-count rule as the Twitter branch of showMessageAfterFacebook, without a
    // Facebook check first.
    return (MessageModel.Companion.getInstance().getClickedCount(context, "twitter") == 0) ? (Fragment)TwitterMessageFragment.companion.clearViewCache() : (Fragment)new Fragment();
  }
  
  private MessageUtil() {}
}
