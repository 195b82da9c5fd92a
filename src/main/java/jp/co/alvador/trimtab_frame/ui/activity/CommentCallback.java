package jp.co.alvador.trimtab_frame.ui.activity;

import android.view.View;

import jp.co.alvador.trimtab_frame.ui.widget.NotificationView;

/**
 * The notice view and the speech bubble share their place on the home screen: while the notice
 * view shows, the bubble stays hidden.
 */
class CommentCallback implements NotificationView.Callback {
    private final MainActivity activity;

    CommentCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateChanged() {
        if (activity.mMessageComponent != null) {
            activity.mMessageComponent.setSuppressed(
                    activity.mNotificationView.getVisibility() == View.VISIBLE);
        }
    }
}
