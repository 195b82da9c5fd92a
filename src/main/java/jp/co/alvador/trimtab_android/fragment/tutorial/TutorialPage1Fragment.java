package jp.co.alvador.trimtab_android.fragment.tutorial;

import android.view.View;

import c.ab;

import java.util.HashMap;

import jp.co.alvador.trimtab_android.R;

@ab(a = 1, b = {1, 1, 15}, c = {1, 0, 3}, d = "\0\u0012\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\b\n\0\u0018\u00002\u00020\u0001B\u0005\u00a2\u0006\u0002\u0010\u0002J\b\u0010\u0003\u001a\u00020\u0004H\u0014\u00a8\u0006\u0005", e = {"Ljp/co/alvador/trimtab_android/fragment/tutorial/TutorialPage1Fragment;", "Ljp/co/alvador/trimtab_android/fragment/tutorial/BaseTutorialFragment;", "()V", "getLayoutId", "", "app_release"})
public final class TutorialPage1Fragment extends BaseTutorialFragment {
    private HashMap viewCache6;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tutorial_1;
    }

    public View findCachedViewById(int id) {
        if (this.viewCache6 == null) {
            this.viewCache6 = new HashMap();
        }
        View view = (View) this.viewCache6.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            this.viewCache6.put(id, view);
        }
        return view;
    }

    public void clearViewCache() {
        HashMap viewCache6 = this.viewCache6;
        if (viewCache6 != null) {
            viewCache6.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
