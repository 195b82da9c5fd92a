package jp.co.alvador.trimtab_frame.ui.dialog;

import android.app.Activity;

import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_android.ui.widget.NumberView;
import jp.co.alvador.trimtab_android.ui.widget.StarView;
import jp.co.alvador.trimtab_frame.util.SoundManager;

/**
 * Detail of a rated application on the uninstall list: the simple detail plus its point, coloured
 * by band, and a row of stars for each chart figure.
 */
public class ScoredAppDetailDialog extends SimpleAppDetailDialog {
    /**
     * Band bounds of the point, exclusive: above 750 is high, above 500 middle, else low.
     */
    static final int HIGH_POINT = 750;
    static final int MIDDLE_POINT = 500;
    /**
     * The chart figures run from 0 to 10; each star stands for 2.
     */
    static final double FIGURE_PER_STAR = 2.0;

    public ScoredAppDetailDialog(Activity activity, String packageName, int point,
                                 double launchFrequency, double batterySaving, double popularity,
                                 double memoryUsage, SoundManager soundManager) {
        super(activity, getBandStyle(point), packageName, soundManager);
        ((NumberView) findViewById(R.id.nv_uninstall_detail_number)).setNumber(point);
        setStars(R.id.sv_uninstall_detail_stars_battery, batterySaving);
        setStars(R.id.sv_uninstall_detail_stars_capacity, memoryUsage);
        setStars(R.id.sv_uninstall_detail_stars_use, launchFrequency);
        setStars(R.id.sv_uninstall_detail_stars_popularity, popularity);
    }

    /**
     * "high", "middle" or "low", the band of a point.
     */
    public static String getBand(int point) {
        if (point > HIGH_POINT) {
            return "high";
        } else if (point > MIDDLE_POINT) {
            return "middle";
        }
        return "low";
    }

    private static int getBandStyle(int point) {
        String band = getBand(point);
        if (band.equals("high")) {
            return R.style.DetailHighDialog;
        } else if (band.equals("middle")) {
            return R.style.DetailMiddleDialog;
        }
        return R.style.DetailLowDialog;
    }

    private void setStars(int viewId, double figure) {
        ((StarView) findViewById(viewId)).setStarsNumber((int) Math.round(figure / FIGURE_PER_STAR));
    }
}
