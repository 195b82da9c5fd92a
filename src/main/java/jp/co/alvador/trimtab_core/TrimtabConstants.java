package jp.co.alvador.trimtab_core;

import jp.co.alvador.trimtab_frame.AppConfig;

/**
 * Settings of trimtab_core that come from the application: the consumer of signed requests is
 * AppConfig's, and the user agent names this core as Rev/APP_NAME with APP_VERSION last.
 */
public final class TrimtabConstants {

    /** Scheme of the applog server; its host comes with each send. */
    public static final String SCHEME = "http";

    public static final String CONSUMER_KEY = AppConfig.CONSUMER_KEY;

    public static final String CONSUMER_SECRET = AppConfig.CONSUMER_SECRET;

    public static final String APP_NAME = "trimtab_core";

    public static final String APP_VERSION = AppConfig.API_VERSION;

    private TrimtabConstants() {
    }
}
