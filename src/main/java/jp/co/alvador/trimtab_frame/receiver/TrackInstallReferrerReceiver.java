/*
 * Receives the install referrer broadcast and records it in analytics twice: the raw string as an
 * event, and a coarse source label as a custom variable.
 */
package jp.co.alvador.trimtab_frame.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.alvador.trimtab_frame.analytics.AnalyticsFacade;

/**
 * インストール流入トラッキングを行うBroadcastReceiver。
 * 受け取ったreferrerを流入経路に分類して記録する。
 */
public class TrackInstallReferrerReceiver extends BroadcastReceiver {
  /**
   * Checks run in order and the first match wins. For example, "utm_term=a&gclid=b" gives "search"
   * and "gclid=b" gives "adwords". A string with no "=" or "-" is returned unchanged.
   */
  String classifyReferrer(String referrer) {
    if(referrer == null) {
      return null;
    } else if (referrer.contains("light_ojisan")) {
      return "light_ojisan";
    } else if (referrer.contains("calculate_ojisan")) {
      return "calculate_ojisan";
    } else if (referrer.contains("utm_term")) {
      return "search";
    } else if (referrer.contains("gmob_t")) {
      return "admob";
    } else if (referrer.contains("ai=") || referrer.contains("gclid")) {
      return "adwords";
    } else if (referrer.contains("=") || referrer.contains("-")) {
      return "others";
    } else {
      return referrer;
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // An intent without extras has no referrer, which classifyReferrer takes as null.
    String referrer = intent.getStringExtra("referrer");
    AnalyticsFacade.trackEvent(context, "Install", referrer);
    // The classified label, not the raw referrer, goes into custom variable slot 1.
    AnalyticsFacade.setCustomVar(context,
        1,
        "Install Referrer",
        classifyReferrer(referrer),
        1
    );
  }
}
