package jp.co.alvador.trimtab_frame.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import jp.co.alvador.trimtab_frame.ui.dialog.TermsDialog;
import jp.co.alvador.trimtab_frame.util.ResourceHelper;
import jp.co.alvador.trimtab_frame.util.TermsHelper;

/**
 * The terms dialog of the first launch and of a newer stored term. The check box may be ticked
 * once the last page is shown, and agree is enabled only while it is ticked. Agree records the
 * accepted term, sends the agreement and opens home; decline (or back) closes the app.
 */
class TermsAcceptDialog extends TermsDialog {
    private final EntranceActivity entrance;
    private final SharedPreferences preferences;
    private final ResourceHelper resourceHelper;
    private final String acceptedVersion;
    private final Context appContext;
    private View agreeButton;

    TermsAcceptDialog(Activity activity, EntranceActivity entrance, String shownVersion,
            SharedPreferences preferences, ResourceHelper resourceHelper, String acceptedVersion,
            Context appContext) {
        super(activity, shownVersion);
        this.entrance = entrance;
        this.preferences = preferences;
        this.resourceHelper = resourceHelper;
        this.acceptedVersion = acceptedVersion;
        this.appContext = appContext;
        setCancelable(false);

        checkBox.setVisibility(View.VISIBLE);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (isChecked && !isLastPage()) {
                    // The terms have to be read to their last page first.
                    button.setChecked(false);
                    toast("terms_toast_scroll");
                    return;
                }
                if (agreeButton != null) {
                    agreeButton.setEnabled(isChecked);
                }
            }
        });
    }

    @Override
    protected View createLastPageFooter() {
        View footer = inflateFooter("terms_footer_agree");
        agreeButton = footer.findViewById(resources.getIdId("b_terms_agree"));
        agreeButton.setEnabled(checkBox.isChecked());
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agree();
            }
        });
        footer.findViewById(resources.getIdId("b_terms_decline")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        decline();
                    }
                });
        return footer;
    }

    private void toast(String name) {
        Toast.makeText(getContext(), resourceHelper.getStringId(name), Toast.LENGTH_SHORT).show();
    }

    final void agree() {
        String domain = preferences.getString("PREFKEY_VALUE_DOMAIN_OF_LATEST_STORED_TERM", null);
        TermsHelper.recordAcceptedTerm(appContext, acceptedVersion, domain);
        TermsHelper.sendAgreement(appContext, acceptedVersion);
        dismiss();
        entrance.launchMainActivity();
    }

    final void decline() {
        dismiss();
        entrance.finish();
    }

    @Override
    public void onBackPressed() {
        decline();
    }
}
