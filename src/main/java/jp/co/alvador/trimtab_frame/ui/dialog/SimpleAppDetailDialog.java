package jp.co.alvador.trimtab_frame.ui.dialog;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_android.ui.widget.NumberView;
import jp.co.alvador.trimtab_core.util.AppInfoCache;
import jp.co.alvador.trimtab_frame.ui.base.BaseDialog;
import jp.co.alvador.trimtab_frame.util.SoundManager;

/**
 * Detail of an application on the uninstall list that has no point yet: its icon and label, the
 * unknown number, and delete and close. Delete closes the dialog with its action chosen.
 */
public class SimpleAppDetailDialog extends BaseDialog {

    public SimpleAppDetailDialog(Activity activity, String packageName, SoundManager soundManager) {
        this(activity, R.style.DetailUnknownDialog, packageName, soundManager);
        ((NumberView) findViewById(R.id.nv_uninstall_detail_number)).showPlaceholders();
    }

    protected SimpleAppDetailDialog(Activity activity, int theme, String packageName,
                                    final SoundManager soundManager) {
        super(activity, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.uninstall_detail_dialog);
        AppInfoCache apps = AppInfoCache.getInstance(activity);
        TextView title = (TextView) findViewById(R.id.ftv_uninstall_detail_title);
        try {
            ((ImageView) findViewById(R.id.iv_uninstall_detail_icon))
                    .setImageDrawable(apps.getIcon(packageName));
            title.setText(apps.getLabel(packageName));
        } catch (PackageManager.NameNotFoundException e) {
            // Gone already: the package name stands for the label.
            title.setText(packageName);
        }
        findViewById(R.id.iv_uninstall_detail_delete).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        soundManager.playRawResource("forward");
                        selectAction();
                    }
                });
        findViewById(R.id.iv_uninstall_detail_close).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        soundManager.playRawResource("back");
                        dismiss();
                    }
                });
    }
}
