/*
 * Entry screen that decides where the app goes at launch. On first creation it stops if the stored
 * app version differs from the installed one, configures the API when terms version "1.1.3" is
 * already accepted, handles the launch intent and starts TermNotificationService if it is not
 * scheduled. It then either runs checkTerms or opens the how-to-use screen with request code 2.
 * checkTerms shows the terms dialog when the API is available, otherwise it opens MainActivity
 * with request code 1. onActivityResult links these steps: a successful how-to-use result leads
 * back to checkTerms, and every other result closes this screen.
 */
package jp.co.alvador.trimtab_android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import jp.co.alvador.trimtab_android.Application;
import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_android.service.TermNotificationService;
import jp.co.alvador.trimtab_android.ui.base.BaseActivity;
import jp.co.alvador.trimtab_android.ui.custom.HowToUseActivity;
import jp.co.alvador.trimtab_android.ui.dialog.TermsDialogBase;
import jp.co.alvador.trimtab_android.util.ApiUtil;
import jp.co.alvador.trimtab_android.util.AppUtil;
import jp.co.alvador.trimtab_android.util.Preferences;

public class EntranceActivity extends BaseActivity {
    TermsDialogBase termsDialog;

    /**
     * Any exception from the API, version or dialog calls is printed and ends this screen.
     */
    private void checkTerms() {
        try {
            if (ApiUtil.isAvailable()) {
                AppUtil.initialize();
                String lastStoredVersion = Preferences.getString("PREFKEY_VALUE_LATEST_STORED_TERM_VERISON", null);
                // The toast appears only when the stored terms version compares greater than
                // "1.1.3"; the dialog is shown either way.
                if (AppUtil.compareVersions(lastStoredVersion, "1.1.3") > 0) {
                    Toast.makeText(this, R.string.terms_toast_updated, Toast.LENGTH_SHORT).show();
                }

                termsDialog = new TermsDialog(this, this,
                        lastStoredVersion, lastStoredVersion);
                termsDialog.show();
            } else {
                openMainActivity();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            finish();
        }
    }

    final void openMainActivity() {
        final Intent i = new Intent(this, MainActivity.class);
        // Request code 1 makes onActivityResult finish this screen once MainActivity returns.
        startActivityForResult(i, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2 is the how-to-use screen; request 1 (MainActivity) and any unknown code fall
        // through to finish.
        switch (requestCode) {
            case 2:
                if (resultCode == RESULT_OK) {
                    checkTerms();
                } else {
                    finish();
                }
                break;
            case 1:
            default:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(getCurrentTheme().getStyleId());
        super.onCreate(savedInstanceState);

        // Runs only on the first creation. When the activity is recreated, none of these steps run
        // again; the key callback is set after this block.
        if (savedInstanceState == null) {
            // Migration counts as done only when a stored version exists and compares equal to the
            // installed one; a null stored version also stops the app.
            final String version = AppUtil.getAppVersion(this), prefVersion = Preferences.getString("PREFKEY_VALUE_APPLICATION_VERSION", null);
            boolean migrated = false;
            if (prefVersion != null && AppUtil.compareVersions(version, prefVersion) == 0) {
                migrated = true;
            } else {
                AppUtil.logWarning("TrimtabAndroid", "Migration not completed.");
            }

            if (!migrated) {
                /*マイグレーションが正常に完了していない場合、機能停止*/
                finish();
                // The return also skips setKeyEventCallBack, because the screen is finishing.
                return;
            }

            String lastAcceptedTermsVersion = Preferences.getString("PREFKEY_VALUE_LATEST_ACCEPTED_TERM_VERISON", null);
            boolean hasOnceAccepted = false;
            if (lastAcceptedTermsVersion != null) {
                boolean greatOrEqual, accepted;
                greatOrEqual = AppUtil.compareVersions("1.1.3", lastAcceptedTermsVersion) >= 0;
                accepted = AppUtil.compareVersionsExact("1.1.3", lastAcceptedTermsVersion) == 0;

                // Both tests must hold: compareVersions of "1.1.3" against the stored version must
                // not be negative, and compareVersionsExact must return 0.
                hasOnceAccepted = greatOrEqual && accepted;
            }

            // The API is configured and the version saved only when the stored accepted terms
            // version passes both checks above.
            if (hasOnceAccepted) {
                ApiUtil.configure(this, "1.1.3", "backend.example");
                ApiUtil.saveVersion(this, "1.1.3");
            }

            AppUtil.handleIntent(getIntent());

            // The service is started only while isScheduled reports false, so repeated launches do
            // not start it again.
            if (!TermNotificationService.isScheduled(getApplicationContext())) {
                AppUtil.logInfo("TrimtabAndroid", "TermNotificationService START");
                startService(new Intent(Application.getContext(), TermNotificationService.class));
            }

            // If the flag is false, the how-to-use result comes back as request code 2 and, on
            // RESULT_OK, leads to checkTerms.
            if (Preferences.getBoolean("PREFKEY_FLAG_TERM_ACCEPTED", false)) {
                checkTerms();
            } else {
                final Intent i = HowToUseActivity.createIntent(this);
                startActivityForResult(i, 2);
            }
        }

        // This runs on every creation, including recreation after the block above was skipped.
        setKeyEventCallBack(new EntranceKeyCallback(this));
    }
}
