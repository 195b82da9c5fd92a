package jp.co.alvador.trimtab_frame.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.alvador.trimtab_core.util.UserStore;
import jp.co.alvador.trimtab_frame.util.ResourceHelper;

/**
 * Asks for sex and age group before the recommended applications start. Submit stores them
 * (UserStore.saveDemographics, which the user info monitor sends on) and tells the activity; an
 * incomplete answer gets demographic_input_error. The activity hears of every dismissal.
 */
public class DemographicDialogFragment extends DialogFragment {

    public interface DemographicDialogListener {
        void onDismissDemographicDialog();

        void onCompleteDemographicsRegistration();
    }

    static final int SEX_FEMALE = 2;
    /** Age groups by decade: 10-19 up to 60-69, then 70 and over. */
    static final int[] AGE_GROUPS = {10, 20, 30, 40, 50, 60, 70};

    private ResourceHelper resources;
    private RadioGroup sexGroup;
    private Spinner ageSpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = new ResourceHelper(getActivity());
        setStyle(STYLE_NO_TITLE, resources.getStyleId("Demographic"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(resources.getLayoutId("demographic_dialog"), container, false);
        sexGroup = (RadioGroup) view.findViewById(resources.getIdId("rg_demographic_sex"));
        ageSpinner = (Spinner) view.findViewById(resources.getIdId("spn_demographic_age"));

        List<String> ages = new ArrayList<String>();
        ages.add(resources.getString("demographic_age_prompt"));
        for (int i = 0; i < AGE_GROUPS.length; i++) {
            ages.add(i == AGE_GROUPS.length - 1 ? AGE_GROUPS[i] + "+"
                    : AGE_GROUPS[i] + "-" + (AGE_GROUPS[i] + 9));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                resources.getLayoutId("spinner_item"), ages);
        adapter.setDropDownViewResource(resources.getLayoutId("spinner_dropdown_item"));
        ageSpinner.setAdapter(adapter);

        view.findViewById(resources.getIdId("v_demographic_submit")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submit();
                    }
                });
        return view;
    }

    final void submit() {
        int checked = sexGroup.getCheckedRadioButtonId();
        int ageIndex = ageSpinner.getSelectedItemPosition();
        if (checked == -1 || ageIndex < 1) {
            Toast.makeText(getActivity(), resources.getStringId("demographic_input_error"),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        int sex = checked == resources.getIdId("rbtn_demographic_male") ? UserStore.SEX_MALE
                : SEX_FEMALE;
        int birthYear = Calendar.getInstance().get(Calendar.YEAR) - AGE_GROUPS[ageIndex - 1];
        UserStore.saveDemographics(getActivity(), sex, birthYear);
        if (getActivity() instanceof DemographicDialogListener) {
            ((DemographicDialogListener) getActivity()).onCompleteDemographicsRegistration();
        }
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() instanceof DemographicDialogListener) {
            ((DemographicDialogListener) getActivity()).onDismissDemographicDialog();
        }
    }
}
