/*
 * Passes the given activity first into a chained call sequence on a_2, with integer and boolean
 * arguments, then into a second a_2 call, in that order.
 */
package jp.co.alvador.trimtab_android.util;

import android.app.Activity;
import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class ReviewUtil {
  public static final ReviewUtil INSTANCE = new ReviewUtil();
  
  private ReviewUtil() {}
  
  public final void initAppReview(@NotNull Activity activity) {
    Intrinsics.checkParameterIsNotNull(activity, "activity");
    a.a.a.a_2.a((Context)activity).b(2).a(5).c(2).a(true).f(false).c();
    a.a.a.a_2.a(activity);
  }
}
