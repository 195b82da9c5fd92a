package jp.co.alvador.trimtab_frame.model;

import android.content.Context;

import jp.co.alvador.trimtab_frame.BaseApplication;
import jp.co.alvador.trimtab_frame.analytics.AnalyticsFacade;

/**
 * Reports a step of the recommended-apps feature to analytics: of(name) names the event, and
 * update(value) sends it with that value and the app version as label.
 */
public class RecommendTracker {
    private final String name;

    private RecommendTracker(String name) {
        this.name = name;
    }

    public static RecommendTracker of(String name) {
        return new RecommendTracker(name);
    }

    public void update(int value) {
        Context context = BaseApplication.getInstance();
        AnalyticsFacade.trackEventWithValue(context, name, "update",
                AnalyticsFacade.getAppVersion(context), value);
    }
}
