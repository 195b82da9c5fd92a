package jp.co.alvador.trimtab_frame.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import java.util.concurrent.TimeUnit;

import jp.co.alvador.trimtab_core.util.PreferenceStore;
import jp.co.alvador.trimtab_frame.analytics.AnalyticsFacade;
import jp.co.alvador.trimtab_frame.util.ResourceHelper;
import jp.co.alvador.trimtab_frame.util.SoundManager;

/**
 * Asks whether to report that the measuring failed for good (registration failed critically).
 * Report sends the report to analytics; either answer closes the dialog. It is offered at most
 * once a day: showing it records the time in PREFKEY_VALUE_LAST_REPORT_RECALCULATION_FAIL_MILLIS.
 */
public class ReregistrationDialog extends Dialog {
    static final String LAST_SHOWN_KEY = "PREFKEY_VALUE_LAST_REPORT_RECALCULATION_FAIL_MILLIS";
    static final long INTERVAL_MILLIS = TimeUnit.DAYS.toMillis(1);

    private final SoundManager soundManager;

    public ReregistrationDialog(Activity activity, SoundManager soundManager) {
        super(activity, new ResourceHelper(activity).getStyleId("DefaultDialog"));
        this.soundManager = soundManager;
        ResourceHelper resources = new ResourceHelper(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(resources.getLayoutId("common_report_dialog"));

        findViewById(resources.getIdId("b_report_report")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ReregistrationDialog.this.soundManager.playRawResource("forward");
                        AnalyticsFacade.trackEvent(getContext(), AnalyticsFacade.REPORT_ERROR,
                                "report");
                        dismiss();
                    }
                });
        findViewById(resources.getIdId("b_report_unreport")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ReregistrationDialog.this.soundManager.playRawResource("back");
                        dismiss();
                    }
                });
    }

    @Override
    public void show() {
        PreferenceStore.getDefault(getContext()).putLongAndCommit(LAST_SHOWN_KEY,
                System.currentTimeMillis());
        super.show();
    }

    /**
     * True when the dialog has never been shown, or was last shown a day or more ago.
     */
    public static boolean shouldShow(Context context) {
        long last = PreferenceStore.getDefault(context).getLong(LAST_SHOWN_KEY, 0L);
        return System.currentTimeMillis() - last >= INTERVAL_MILLIS;
    }
}
