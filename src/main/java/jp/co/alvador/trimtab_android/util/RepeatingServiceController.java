/*
 * Enqueues RepeatingService subclasses as JobIntentService work and reports whether one appears to
 * be running. start maps the class to a fixed job id by its simple name, attaches an optional
 * bundle and enqueues the work. getStatus checks for an existing PendingIntent for the service,
 * then compares that service's stored timestamp from TimestampModel with the current time. The
 * context given at construction is used by both paths.
 */
package jp.co.alvador.trimtab_android.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.JobIntentService;

import java.util.concurrent.TimeUnit;

import jp.co.alvador.trimtab_android.model.TimestampModel;
import jp.co.alvador.trimtab_android.service.AdvertisingIdService;
import jp.co.alvador.trimtab_android.service.AppUsageRecordService;
import jp.co.alvador.trimtab_android.service.RepeatingService;
import jp.co.alvador.trimtab_android.service.TaskNotificationService;

import kotlin.jvm.JvmOverloads;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepeatingServiceController {
  public static final Companion Companion;
  
  /**
   * Grace period of 5000 ms added to a service's stored timestamp before getStatus treats it as
   * stale.
   */
  private static final long PERMITTED_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(5L);
  
  private final Context mContext;
  
  public RepeatingServiceController(@NotNull Context mContext) {
    Intrinsics.checkParameterIsNotNull(mContext, "mContext");
    this.mContext = mContext;
  }
  
  // Default-argument bridge: bit 2 of the mask means the bundle was omitted.
  @JvmOverloads
  public static void start$default(RepeatingServiceController controller, Class service, Bundle bundle, int mask, Object unused) {
    // start(service) passes mask 2, so on that path the forwarded bundle is always null.
    controller.start(service, (mask & 2) != 0 ? (Bundle)null : bundle);
  }
  
  // Maps a service class to its JobIntentService job id; 0 means unknown.
  private final int getJobId(Class<? extends RepeatingService> service) {
    // Matching is by simple name only: TaskNotificationService gives 3001, AdvertisingIdService
    // 3002, AppUsageRecordService 3003, and any other class gives 0.
    String simpleName = service.getSimpleName();
    return Intrinsics.areEqual(simpleName, AdvertisingIdService.class.getSimpleName()) ? 3002 : (Intrinsics.areEqual(simpleName, AppUsageRecordService.class.getSimpleName()) ? 3003 : (Intrinsics.areEqual(simpleName, TaskNotificationService.class.getSimpleName()) ? 3001 : 0));
  }
  
  @JvmOverloads
  public final void start(@NotNull Class<? extends RepeatingService> service) {
    start$default(this, service, null, 2, null);
  }
  
  @JvmOverloads
  public final void start(@NotNull Class<? extends RepeatingService> service, @Nullable Bundle bundle) {
    Intrinsics.checkParameterIsNotNull(service, "service");
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("RepeatingServiceController#start, CLASS NAME: ");
    stringBuilder.append(service.getSimpleName());
    Logger.INSTANCE.log(stringBuilder.toString());
    Intent intent = new Intent(this.mContext, service);
    int jobId = getJobId(service);
    // An id of 0 stops before enqueueing, so a new RepeatingService subclass does nothing until
    // getJobId has an entry for it.
    if (jobId == 0) {
      Logger.INSTANCE.log("RepeatingServiceController#start, Job ID not recognized - abort...");
      return;
    } 
    if (bundle != null)
      intent.putExtras(bundle); 
    // JobIntentService requires every enqueue for one service class to use the same job id, which
    // the fixed mapping provides.
    JobIntentService.enqueueWork(this.mContext, service, jobId, intent);
  }
  
  @NotNull
  public final Status getStatus(@NotNull Class<? extends RepeatingService> service) {
    Intrinsics.checkParameterIsNotNull(service, "service");
    Intent intent = new Intent(this.mContext, service);
    // 536870912 is FLAG_NO_CREATE: only looks up an existing PendingIntent
    if (PendingIntent.getService(this.mContext, 0, intent, 536870912) == null)
      return Status.NOT_WORKING; 
    // With a stored timestamp of 10,000 ms, a current time of 15,000 gives WORKING because the
    // comparison is strict; 15,001 gives UNKNOWN.
    long l = System.currentTimeMillis();
    TimestampModel timestampModel = TimestampModel.Companion.getInstance();
    Context context = this.mContext;
    String simpleName = service.getSimpleName();
    Intrinsics.checkExpressionValueIsNotNull(simpleName, "service.simpleName");
    return (l > timestampModel.get(context, simpleName) + PERMITTED_DELAY_MILLIS) ? Status.UNKNOWN : Status.WORKING;
  }
  
  static {
    Companion = new Companion(null);
  }
  
  /**
   * NOT_WORKING means no PendingIntent was found; UNKNOWN means one exists but the timestamp is
   * over 5 s old; WORKING covers the remaining case.
   */
  public enum Status {
    WORKING, NOT_WORKING, UNKNOWN
  }
  
  public static final class Companion {
    private Companion() {}
    
    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }
}
