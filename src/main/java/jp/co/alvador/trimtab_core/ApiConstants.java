package jp.co.alvador.trimtab_core;

import jp.co.alvador.trimtab_frame.AppConfig;

/**
 * Where the REST providers send requests that carry no domain of their own. API_HOST is read
 * from AppConfig.SERVER_HOST (the server_host setting) when this class is first used, which is
 * when the first request is built, after the application has assigned it.
 */
public final class ApiConstants {

    public static final String API_SCHEME = "http";

    public static final String API_HOST = AppConfig.SERVER_HOST;

    private ApiConstants() {
    }
}
