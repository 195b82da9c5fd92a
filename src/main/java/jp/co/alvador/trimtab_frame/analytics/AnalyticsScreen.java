package jp.co.alvador.trimtab_frame.analytics;

/**
 * Screens reported through AnalyticsTracker, each under the screen name AnalyticsFacade uses for
 * it.
 */
public enum AnalyticsScreen {
    HOME(AnalyticsFacade.SCREEN_HOME),
    TASKKILL(AnalyticsFacade.SCREEN_TASK_KILL),
    UNINSTALL(AnalyticsFacade.SCREEN_UNINSTALL),
    UNINSTALL_DETAIL(AnalyticsFacade.SCREEN_APP_DETAIL),
    COLLECTION(AnalyticsFacade.SCREEN_COLLECTION),
    COLLECTION_DETAIL(AnalyticsFacade.SCREEN_COLLECTION_DETAIL),
    NEW_COLLECTION(AnalyticsFacade.SCREEN_COLLECTION_GET),
    TUTORIAL("Help"),
    TERMS(AnalyticsFacade.SCREEN_TERM_SENTENCE),
    PURCHASE(AnalyticsFacade.PURCHASE),
    MENU(AnalyticsFacade.SCREEN_MENU),
    MENU_SETTINGS(AnalyticsFacade.SCREEN_MENU_SETTING),
    MENU_THEME(AnalyticsFacade.SCREEN_MENU_CHARACTER_SETTING),
    MENU_TUTORIAL("MenuHelp"),
    MENU_TERMS(AnalyticsFacade.SCREEN_MENU_TERM_SENTENCE),
    MENU_HELP(AnalyticsFacade.MENU_QUESTION),
    MENU_NOTICES(AnalyticsFacade.MENU_NOTICE),
    MENU_NOTICES_DETAIL(AnalyticsFacade.MENU_NOTICE_DETAIL),
    MENU_RECOMMEND(AnalyticsFacade.MENU_RECOMMEND);

    private final String screenName;

    AnalyticsScreen(String screenName) {
        this.screenName = screenName;
    }

    public String getScreenName() {
        return screenName;
    }
}
