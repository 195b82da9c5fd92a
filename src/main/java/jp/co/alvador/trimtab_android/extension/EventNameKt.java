package jp.co.alvador.trimtab_android.extension;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

@Metadata(k = 2, mv = {1, 1, 15}, bv = {1, 0, 3}, d1 = "\0\n\n\0\n\u0002\u0010\u000e\n\u0002\b\u0003\"\u0015\u0010\0\u001a\u00020\u0001*\u00020\u00018F\u00a2\u0006\u0006\u001a\u0004\b\u0002\u0010\u0003\u00a8\u0006\u0004", d2 = {"eventName", "", "getEventName", "(Ljava/lang/String;)Ljava/lang/String;", "app_release"})
public final class EventNameKt {
    @NotNull
    public static final String getEventName(@NotNull String $receiver) {
        Intrinsics.checkParameterIsNotNull($receiver, "$this$eventName");
        return $receiver;
    }
}
