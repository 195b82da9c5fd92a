package jp.co.alvador.trimtab_frame.analytics;

import android.content.Context;

import jp.co.alvador.trimtab_frame.model.AppSettings;
import jp.co.alvador.trimtab_frame.model.CharacterProduct;

/**
 * The application's analytics entry for screens: each report is an event sent through
 * AnalyticsFacade, so it is queued on the tracker thread like every other event.
 */
public class AnalyticsTracker {

    static final String CATEGORY_SCREEN = "Screen";
    static final String CATEGORY_THEME = "Theme";

    private final Context context;

    public AnalyticsTracker(Context context) {
        this.context = context;
    }

    public void trackScreen(AnalyticsScreen screen) {
        AnalyticsFacade.trackEvent(context, CATEGORY_SCREEN, screen.getScreenName());
    }

    public void sendScreen(AnalyticsScreen screen) {
        trackScreen(screen);
    }

    public void sendScreenView(AnalyticsScreen screen) {
        trackScreen(screen);
    }

    /**
     * Reports a screen known only by its name, such as a service's.
     */
    public void setScreenName(String screenName) {
        AnalyticsFacade.trackEvent(context, CATEGORY_SCREEN, screenName);
    }

    /**
     * Reports the theme just chosen, by its name.
     */
    public void trackTheme(AppSettings theme) {
        AnalyticsFacade.trackEvent(context, CATEGORY_THEME, theme.getName());
    }

    /**
     * Reports a character just bought, by its sku.
     */
    public void trackPurchase(CharacterProduct product) {
        AnalyticsFacade.trackEvent(context, AnalyticsFacade.PURCHASE, product.getSku());
    }

    /**
     * Reports the weight shown on the home screen as the event value.
     */
    public void sendWeight(int weight) {
        AnalyticsFacade.trackEventWithValue(context, AnalyticsFacade.SCREEN_HOME, "weight",
                AnalyticsFacade.getAppVersion(context), weight);
    }

    public void sendDemographicsRegistered() {
        AnalyticsFacade.trackEvent(context, AnalyticsFacade.DEMOGRAPHIC, "registered");
    }
}
