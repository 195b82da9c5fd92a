/*
 * Shows one of several images depending on network connectivity and on whether a newer version
 * code is stored in the default shared preferences, and attaches a click listener that matches the
 * image. refresh and setReregistrationOrUpdate each pick one of three states. When offline, the
 * view shows the default image and does nothing on tap. When an update is available, tapping opens
 * the market page. Otherwise an action image is shown, and a tap switches to the recalculate
 * image, detaches the listener, plays a sound and then starts either a chart query or a
 * registration request. updateVisibility only shows the update state or hides the view, and every
 * state method except showDefault notifies the optional Callback.
 */
package jp.co.alvador.trimtab_frame.ui.widget;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import jp.co.alvador.trimtab_android.Application;
import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_core.util.Logger;
import jp.co.alvador.trimtab_frame.service.RegistrationService.RegistrationConnection;
import jp.co.alvador.trimtab_frame.util.AppVersion;
import jp.co.alvador.trimtab_frame.util.ChartQueryHelper;
import jp.co.alvador.trimtab_frame.util.NetworkUtil;
import jp.co.alvador.trimtab_frame.util.SoundManager;

public class NotificationView extends ImageView {
    /**
     * Built when the class loads, so the application instance must already exist by then.
     */
    private static final String marketUrl = "market://details?id=" + Application.getInstance().getPackageName();
    private final static String TAG = "NotificationView";
    /**
     * Five image resource ids read once from layout attributes; each is 0 when the attribute is
     * not set.
     */
    private final int defaultImageRes;
    private final int registerImageRes;
    private final int updateImageRes;
    private final int recalculateImageRes;
    private final int forwardImageRes;
    private SoundManager soundManager;
    private Callback callback;

    public NotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.NotificationView);
        // Indices 0 to 4 are positions in the R.styleable.NotificationView array, so reordering
        // that array changes which image each field receives.
        this.defaultImageRes = attributes.getResourceId(0, 0x0);
        this.registerImageRes = attributes.getResourceId(1, 0x0);
        this.updateImageRes = attributes.getResourceId(2, 0x0);
        this.recalculateImageRes = attributes.getResourceId(3, 0x0);
        this.forwardImageRes = attributes.getResourceId(4, 0x0);
        // The TypedArray goes back to the system pool here and must not be read afterwards.
        attributes.recycle();

        this.soundManager = null;
        this.callback = null;
        // The view starts empty until a state method picks an image.
        setImageDrawable(null);
    }

    // True when the stored latest version code is newer than the installed one.
    private boolean isUpdateAvailable() {
        final Context context = getContext();
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as 0, so no update is reported while the installed code is positive;
        // stored 12 against installed 11 gives true, and equal codes give false.
        final int latestVersionCode = preferences.getInt(
                "PREFKEY_VALUE_LATEST_VERSION_CODE", 0);
        return latestVersionCode > AppVersion.getVersionCode(context);
    }

    /**
     * Clearing the listener makes the default (offline) image ignore taps.
     */
    private void showDefault() {
        setImageResource(this.defaultImageRes);
        setVisibility(VISIBLE);
        setOnClickListener(null);
    }



    /**
     * The callback runs before the image is chosen, so it sees the view visible but still showing
     * its previous image.
     */
    public void refresh() {
        setVisibility(VISIBLE);
        if (this.callback != null) {
            this.callback.onStateChanged();
        }
        final Context context = getContext();
        if (!NetworkUtil.isConnected(context)) {
            showDefault();
        } else if (isUpdateAvailable()) {
            setImageResource(this.forwardImageRes);
            setOnClickListener(new MarketClickListener(this.soundManager));
        } else {
            setImageResource(this.registerImageRes);
            setOnClickListener(
                new RecalculateClickListener(
                    this.recalculateImageRes,
                    this.soundManager
                )
            );
        }
    }



    /**
     * Leaves the recalculate image with no listener, so further taps do nothing until refresh or
     * another state method runs; here the callback runs after the change.
     */
    public void showRecalculateState() {
        setImageResource(this.recalculateImageRes);
        setVisibility(VISIBLE);
        setOnClickListener(null);
        if (this.callback != null) {
            this.callback.onStateChanged();
        }
    }



    /**
     * No connectivity check here; GONE also removes the view from layout, unlike INVISIBLE.
     */
    public void updateVisibility() {
        if (isUpdateAvailable()) {
            setImageResource(this.forwardImageRes);
            setOnClickListener(new MarketClickListener(this.soundManager));
            setVisibility(VISIBLE);
        } else {
            setImageDrawable(null);
            setOnClickListener(null);
            setVisibility(GONE);
        }
        if (this.callback != null) {
            this.callback.onStateChanged();
        }
    }




    /**
     * Replaces any earlier callback; passing null stops the notifications.
     */
    public void setCallback(
        Callback callback
    ) {
        this.callback = callback;
    }



    /**
     * Follows the same three-way choice as refresh, but shows updateImageRes and on tap asks the
     * given registration connection to register again.
     */
    public void setReregistrationOrUpdate(
        RegistrationConnection registration
    ) {
        setVisibility(VISIBLE);
        if (this.callback != null) {
            this.callback.onStateChanged();
        }
        final Context context = getContext();
        if (!NetworkUtil.isConnected(context)) {
            showDefault();
        } else if (isUpdateAvailable()) {
            setImageResource(this.forwardImageRes);
            setOnClickListener(new MarketClickListener(this.soundManager));
        } else {
            setImageResource(this.updateImageRes);
            setOnClickListener(
                new ReregistrationClickListener(
                    this.recalculateImageRes,
                    registration,
                    this.soundManager
                )
            );
        }
    }



    /**
     * Listeners copy this reference when they are created, so set it before refresh or
     * setReregistrationOrUpdate; listeners already attached keep the reference they were given.
     */
    public void setSoundManager(
        SoundManager soundManager
    ) {
        this.soundManager = soundManager;
    }



    public interface Callback {
        void onStateChanged();
    }



    /**
     * Swaps to imageResId and detaches itself on the first tap, so a second tap cannot start
     * another query.
     */
    static class RecalculateClickListener implements OnClickListener {
        private final int imageResId;
        private final SoundManager soundManager;

        RecalculateClickListener(
            int imageResId,
            SoundManager soundManager
        ) {
            this.imageResId = imageResId;
            this.soundManager = soundManager;
        }

        @Override
        public void onClick(
            View view
        ) {
            final Context context = view.getContext();
            ((ImageView) view).setImageResource(this.imageResId);
            view.setOnClickListener(null);
            this.soundManager.playRawResource("recalculate");
            final Uri trimtabUri = ChartQueryHelper.buildChartUri(context);
            final ContentResolver contentResolver = context.getContentResolver();
            // Runs the query with token 0, no cookie and no projection, selection or sort order;
            // this listener is handed to RecalculateQueryHandler along with the resolver.
            new RecalculateQueryHandler(this, contentResolver)
                .startQuery(0, null, trimtabUri, null, null, null, null);
        }
    }



    /**
     * Like RecalculateClickListener, it swaps the image and detaches itself before acting, so the
     * registration request is made once per attachment.
     */
    private static class ReregistrationClickListener implements OnClickListener {
        private final int imageResId;
        private final SoundManager soundManager;
        private final RegistrationConnection registration;

        ReregistrationClickListener(
            int imageResId,
            RegistrationConnection registration,
            SoundManager soundManager
        ) {
            this.imageResId = imageResId;
            this.registration = registration;
            this.soundManager = soundManager;
        }

        @Override
        public void onClick(
            View view
        ) {
            ((ImageView) view).setImageResource(this.imageResId);
            view.setOnClickListener(null);
            this.soundManager.playRawResource("recalculate");
            this.registration.requestRegistration();
        }
    }



    /**
     * Stays attached after a tap, so each tap opens the market page again.
     */
    private static class MarketClickListener implements OnClickListener {
        private final SoundManager soundManager;

        MarketClickListener(
            SoundManager soundManager
        ) {
            this.soundManager = soundManager;
        }

        @Override
        public void onClick(
            View view
        ) {
            final Context context = view.getContext();
            this.soundManager.playRawResource("forward");
            final Uri uri = Uri.parse(NotificationView.marketUrl);
            final Intent intent = new Intent();
            // The action string is the value of Intent.ACTION_VIEW, and the data is the market URI
            // for this package.
            intent.setAction("android.intent.action.VIEW").setData(uri);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger.debug(TAG, "No activity was started");
            }
        }
    }
}
