package jp.co.alvador.trimtab_android;

import jp.co.alvador.trimtab_frame.AppConfig;
import jp.co.alvador.trimtab_frame.BaseApplication;
import jp.co.alvador.trimtab_frame.analytics.AnalyticsTracker;

/**
 * The application class the manifest names: the frame generation's BaseApplication with its two
 * setup hooks. The server host comes from the string setting server_host.
 */
public class Application extends BaseApplication {

    public static Application getInstance() {
        return (Application) BaseApplication.getInstance();
    }

    private AnalyticsTracker analyticsTracker;

    /**
     * The screens' analytics tracker, made on first use.
     */
    public AnalyticsTracker getAnalyticsTracker() {
        if (analyticsTracker == null) {
            analyticsTracker = new AnalyticsTracker(this);
        }
        return analyticsTracker;
    }

    @Override
    protected void setupTrimtabCore() {
    }

    @Override
    protected void setupTrimtabFrame() {
        String host = getString(R.string.server_host);
        AppConfig.SERVER_HOST = host;
        AppConfig.BASE_URL = "http://" + host;
        AppConfig.DEFAULT_TERM_DOMAIN = host;
    }
}
