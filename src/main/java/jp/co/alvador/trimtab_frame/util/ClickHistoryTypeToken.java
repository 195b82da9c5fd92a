/*
 * Subclasses Gson's TypeToken to keep the full type Map<String, Long>, so click-history JSON is
 * read back with Long timestamps.
 */
package jp.co.alvador.trimtab_frame.util;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class ClickHistoryTypeToken extends TypeToken<Map<String, Long>> {
    final RecommendedAppsManager owner;

    ClickHistoryTypeToken(RecommendedAppsManager recommendedAppsManager) {
        owner = recommendedAppsManager;
    }

}
