package jp.co.alvador.trimtab_frame.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import jp.co.alvador.trimtab_core.util.PreferenceStore;
import jp.co.alvador.trimtab_frame.AppConfig;
import jp.co.alvador.trimtab_frame.util.NotificationManager;
import jp.co.alvador.trimtab_frame.util.ResourceHelper;
import jp.co.alvador.trimtab_frame.util.SoundManager;

/**
 * The settings of the menu: two switches, sound effects (PREFKEY_FLAG_SOUND_ENABLED, which
 * SoundManager reads) and the task notification (PREFKEY_FLAG_TASK_NOTIFICATION), and a close
 * button. Each switch is stored as soon as it changes; the task notification switched off also
 * removes the one shown.
 */
public class SettingDialog extends Dialog {
    static final String SOUND_KEY = "PREFKEY_FLAG_SOUND_ENABLED";
    static final String NOTIFICATION_KEY = "PREFKEY_FLAG_TASK_NOTIFICATION";

    private final SoundManager soundManager;
    private final PreferenceStore preferences;

    public SettingDialog(Activity activity, SoundManager soundManager) {
        super(activity, new ResourceHelper(activity).getStyleId("DefaultDialog"));
        this.soundManager = soundManager;
        this.preferences = PreferenceStore.getDefault(activity);
        ResourceHelper resources = new ResourceHelper(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(resources.getLayoutId("menu_settings_dialog"));

        bindSwitch((CheckBox) findViewById(resources.getIdId("cb_settings_sound")), SOUND_KEY,
                AppConfig.ENABLE_SOUND);
        bindSwitch((CheckBox) findViewById(resources.getIdId("cb_settings_notification")),
                NOTIFICATION_KEY, AppConfig.ENABLE_NOTIFICATION);

        findViewById(resources.getIdId("b_settings_close")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SettingDialog.this.soundManager.playRawResource("back");
                        dismiss();
                    }
                });
    }

    private void bindSwitch(CheckBox box, final String key, boolean defaultValue) {
        box.setChecked(preferences.getBoolean(key, defaultValue));
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                preferences.putBooleanAndCommit(key, isChecked);
                // Switched off, the task notification shown goes too.
                if (key.equals(NOTIFICATION_KEY) && !isChecked) {
                    NotificationManager.cancelTaskNotification(getContext());
                }
            }
        });
    }
}
