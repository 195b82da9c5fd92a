package jp.co.alvador.trimtab_frame.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Locale;

import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_frame.util.ResourceHelper;

/**
 * First-visit help of a screen. The fragment's tag names the screen ("TaskKill", "Uninstall",
 * "Collection"), and the help layout is dialog_help_ followed by the tag in lower case. The view
 * tagged tag_help_dialog_close closes it.
 */
public class TaskKillDialogFragment extends DialogFragment {

    /**
     * Told when the help closes, if the activity implements it.
     */
    public interface FragmentDialogListener {
        void onDialogDismissed(String tag);
    }

    private static int findLayoutId(Context context, String tag) {
        return new ResourceHelper(context).getLayoutId(
                "dialog_help_" + tag.toLowerCase(Locale.US));
    }

    /**
     * True when the screen with this tag has a help layout.
     */
    public static boolean shouldShow(Context context, String tag) {
        return findLayoutId(context, tag) != ResourceHelper.NO_RESOURCE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(findLayoutId(getActivity(), getTag()), container, false);
        View close = view.findViewWithTag(getString(R.string.tag_help_dialog_close));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Told before super removes the fragment, so the listener still finds it by its tag.
        FragmentActivity activity = getActivity();
        if (activity instanceof FragmentDialogListener) {
            ((FragmentDialogListener) activity).onDialogDismissed(getTag());
        }
        super.onDismiss(dialog);
    }
}
