package jp.co.alvador.trimtab_frame.ui.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.alvador.trimtab_frame.util.ResourceHelper;

/**
 * One page of the tutorial. The page is named by the fragment's tag, an entry of the array
 * how_to_use_pages (Character, Work, Diet), and shows the layout fragment_how_to_use_<page>. The
 * animations of the page run while it is shown.
 */
public class HowToUsePageFragment extends Fragment {
    private static final String[] ANIMATION_VIEWS = {"iv_animation_0", "iv_animation_1"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ResourceHelper resources = new ResourceHelper(getActivity());
        String layoutName = "fragment_how_to_use_" + getTag().toLowerCase(Locale.US);
        return inflater.inflate(resources.getLayoutId(layoutName), container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        for (AnimationDrawable animation : findAnimations()) {
            animation.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        for (AnimationDrawable animation : findAnimations()) {
            animation.stop();
        }
    }

    private List<AnimationDrawable> findAnimations() {
        ResourceHelper resources = new ResourceHelper(getActivity());
        List<AnimationDrawable> animations = new ArrayList<AnimationDrawable>();
        View root = getView();
        for (String name : ANIMATION_VIEWS) {
            View view = root == null ? null : root.findViewById(resources.getIdId(name));
            if (view instanceof ImageView) {
                Drawable drawable = ((ImageView) view).getDrawable();
                if (drawable instanceof AnimationDrawable) {
                    animations.add((AnimationDrawable) drawable);
                }
            }
        }
        return animations;
    }
}
