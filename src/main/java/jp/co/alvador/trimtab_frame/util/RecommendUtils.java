package jp.co.alvador.trimtab_frame.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The LINE recommendation of the menu needs the LINE app: its message URL opens there.
 */
public class RecommendUtils {
    static final String LINE_PACKAGE = "jp.naver.line.android";

    private RecommendUtils() {
    }

    /**
     * True when the LINE app is installed.
     */
    public static boolean isAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(LINE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
