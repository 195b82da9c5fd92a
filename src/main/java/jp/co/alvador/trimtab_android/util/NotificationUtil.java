/*
 * Posts and removes one auto-cancelling notification for the task-kill flow. showTaskNotification
 * builds a back stack of HomeActivity then TaskkillActivity, so tapping the notification opens
 * TaskkillActivity with HomeActivity beneath it. It posts the notification under id 1, and
 * deleteTaskNotification cancels that same id, so the two methods must keep sharing it.
 */
package jp.co.alvador.trimtab_android.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;

import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_android.activity.HomeActivity;
import jp.co.alvador.trimtab_android.activity.TaskkillActivity;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class NotificationUtil {
  public static final NotificationUtil INSTANCE = new NotificationUtil();
  
  /**
   * Id of the task-kill notification; both methods pass the literal 1, which equals this value.
   */
  private static final int NOTIFICATION_ID_TASKKILL = 1;
  
  private NotificationUtil() {}
  
  public final void showTaskNotification(@NotNull Context context) {
    Intrinsics.checkParameterIsNotNull(context, "context");
    // Request code 0 with no flags; the last added intent, TaskkillActivity, is the one launched,
    // and HomeActivity becomes its parent on back.
    PendingIntent pendingIntent = TaskStackBuilder.create(context).addNextIntent(new Intent(context, HomeActivity.class)).addNextIntent(new Intent(context, TaskkillActivity.class)).getPendingIntent(0, 0);
    // The same title text also serves as the ticker; auto-cancel removes the notification once it
    // is tapped.
    Notification notification = (new NotificationCompat.Builder(context)).setSmallIcon(R.drawable.ic_notification).setContentTitle(context.getText(R.string.notification_title_taskkill)).setTicker(context.getText(R.string.notification_title_taskkill)).setContentText(context.getText(R.string.notification_content_taskkill)).setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentIntent(pendingIntent).build();
    NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
    Intrinsics.checkExpressionValueIsNotNull(notificationManagerCompat, "NotificationManagerCompat.from(context)");
    // Notifying again with id 1 replaces the shown notification instead of adding a second one.
    notificationManagerCompat.notify(1, notification);
  }
  
  public final void deleteTaskNotification(@NotNull Context context) {
    Intrinsics.checkParameterIsNotNull(context, "context");
    NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
    Intrinsics.checkExpressionValueIsNotNull(notificationManagerCompat, "NotificationManagerCompat.from(context)");
    // Cancelling an id with nothing posted has no effect, so this can be called unconditionally.
    notificationManagerCompat.cancel(1);
  }
}
