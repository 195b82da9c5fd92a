/*
 * Holds app-wide settings as public static fields that are not final, read directly by other
 * classes such as BaseApplication and the analytics tasks. Because nothing here is final or
 * checked, any code can reassign a value at run time, and readers that look at the field
 * afterwards see the new value.
 */
package jp.co.alvador.trimtab_frame;

@SuppressWarnings("unused")
public class AppConfig {

    public static String ANALYTICS_SCHEME = "http";

    /**
     * Host and port with no scheme. BASE_URL repeats the same host as a separate literal, so
     * changing one does not update the other.
     */
    public static String SERVER_HOST = "10.0.2.2:6010";

    public static String CONSUMER_KEY = "ConsumerKey";

    public static String CONSUMER_SECRET = "ConsumerSecret";

    /** GoogleAnalyticsを実際に送出するかどうかのフラグ。 */
    public static boolean ANALYTICS_SEND_ENABLED = false;

    /** GoogleAnalyticsのデバッグ出力有効化フラグ。 */
    public static boolean ANALYTICS_DEBUG_ENABLED = true;

    /** GoogleAnalyticsのトラッキングID。 */
    public static String ANALYTICS_TRACKING_ID = "THIS_MODE_NO_ANALYTICS";

    /** 標準同梱する規約データのバージョン。 */
    public static String DEFAULT_TERM_VERSION = "1.2.0";

    /** 標準同梱する規約データのホスト名。 */
    public static String DEFAULT_TERM_DOMAIN = "10.0.2.2:6010";

    /**
     * Carries the scheme and has no trailing slash. HELP_PAGE_PATH starts with one, so the two
     * join by plain string concatenation.
     */
    public static String BASE_URL = "http://10.0.2.2:6010";

    public static String HELP_PAGE_PATH = "/help.html";

    /** 利用規約の確認間隔（秒）。-1 は TermsHelper.nextTermCheckTime の時刻。 */
    public static int TERM_CHECK_INTERVAL = -1;

    public static int DEFAULT_LEVEL = 1;

    /**
     * The four timeouts are in seconds and are independent values. Changing
     * REQUEST_TIMEOUT_SECONDS leaves the connect, read and write values as they are.
     */
    public static int REQUEST_TIMEOUT_SECONDS = 30;

    public static int CONNECT_TIMEOUT_SECONDS = 30;

    public static int READ_TIMEOUT_SECONDS = 30;

    public static int WRITE_TIMEOUT_SECONDS = 30;

    /**
     * UNSET_ID and UNSET_INDEX both hold -1, so a comparison against one also matches the other.
     */
    public static int UNSET_ID = -1;

    public static int UNSET_INDEX = -1;

    public static boolean DEMO_MODE = false;

    public static boolean ENABLE_SOUND = true;

    public static boolean ENABLE_VIBRATION = true;

    public static boolean ENABLE_NOTIFICATION = true;

    public static boolean ENABLE_ANIMATION = true;

    public static boolean ENABLE_PUSH = true;

    public static boolean ENABLE_AUTO_UPDATE = true;

    /**
     * Versions are dotted strings in the same form BaseApplication passes to
     * AppVersion.compareVersions for DEFAULT_TERM_VERSION.
     */
    public static String API_VERSION = "1.0.0";

    public static String MIN_APP_VERSION = "1.0.0";

    public static String MIN_DATA_VERSION = "1.0.0";

    public static String MIN_TERM_VERSION = "1.0.0";

    public static String MIN_SERVER_VERSION = "1.0.0";

    public static int CACHE_EXPIRY_DAYS = 30;

    public static int MAX_RETRY_COUNT = 10;

    public static int MAX_ITEMS_PER_PAGE = 100;

    public static int REFRESH_INTERVAL_SECONDS = 60;

    public static int MAX_SCORE = 999;

    public static int MAX_PROGRESS = 100;

    public static double DEFAULT_OFFSET_RATIO = -0.5294117647058824;

    public static double DEFAULT_WIDTH_DP = 1150.0;

    /** Seconds between two background task checks (TaskNotificationService). */
    public static int TASK_DELAY_SECONDS = 1800;

    /** Seconds between two notice checks (NoticeNotificationService). */
    public static int NOTICE_DELAY_SECONDS = 28800;

    /** Seconds between two update checks (UpdateCheckerService). */
    public static int UPDATE_CHECK_INTERVAL = 43200;

    /** Seconds after midnight of the daily recommended-apps update; -1 picks it on the first run. */
    public static int RECOMMEND_TIME_OFFSET = -1;

}
