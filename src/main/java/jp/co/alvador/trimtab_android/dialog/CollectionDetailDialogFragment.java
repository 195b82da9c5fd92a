package jp.co.alvador.trimtab_android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;

import jp.co.alvador.trimtab_android.AppIds;
import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_android.character.Collection2;
import jp.co.alvador.trimtab_android.character.Theme;
import jp.co.alvador.trimtab_android.model.SoundManager;

@Metadata(k = 1, mv = {1, 1, 15}, bv = {1, 0, 3}, d1 = "\0>\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\u0018\0 \u00132\u00020\u0001:\u0001\u0013B\u0005\u00a2\u0006\u0002\u0010\u0002J\b\u0010\u0007\u001a\u00020\bH\u0002J\u0012\u0010\t\u001a\u00020\n2\b\u0010\u000b\u001a\u0004\u0018\u00010\fH\u0016J&\u0010\r\u001a\u0004\u0018\u00010\u000e2\u0006\u0010\u000f\u001a\u00020\u00102\b\u0010\u0011\u001a\u0004\u0018\u00010\u00122\b\u0010\u000b\u001a\u0004\u0018\u00010\fH\u0016R\u0010\u0010\u0003\u001a\u0004\u0018\u00010\u0004X\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\u0005\u001a\u0004\u0018\u00010\u0006X\u0082\u000e\u00a2\u0006\u0002\n\0\u00a8\u0006\u0014", d2 = {"Ljp/co/alvador/trimtab_android/fragment/dialog/CollectionDetailDialogFragment;", "Landroidx/fragment/app/DialogFragment;", "()V", "mCollection", "Ljp/co/alvador/trimtab_android/value/Collection;", "mTheme", "Ljp/co/alvador/trimtab_android/value/Theme;", "onClickBack", "", "onCreateDialog", "Landroid/app/Dialog;", "savedInstanceState", "Landroid/os/Bundle;", "onCreateView", "Landroid/view/View;", "inflater", "Landroid/view/LayoutInflater;", "container", "Landroid/view/ViewGroup;", "Companion", "app_release"})
public final class CollectionDetailDialogFragment extends DialogFragment {
    private final static String ARGS_KEY_COLLECTION = "collection";
    private final static String ARGS_KEY_THEME = "theme";
    public final static Companion Companion = new Companion();
    private HashMap _$_findViewCache;
    private Collection2 mCollection;
    private Theme mTheme;

    private final void onClickBack() {
        SoundManager.Companion companion = SoundManager.Companion;
        SoundManager soundManager = companion.getInstance();
        soundManager.play((Context) getActivity(), R.raw.collection_back);
        dismiss();
    }

    // Looks up a view by id once and keeps it for later calls.
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View view2 = getView();
        if (view2 == null) {
            return null;
        }
        view = view2.findViewById(i);
        this._$_findViewCache.put(Integer.valueOf(i), view);
        return view;
    }

    public void _$_clearFindViewByIdCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }
    }

    @Override
    @NotNull
    public Dialog onCreateDialog(@Nullable Bundle bundle) {
        Bundle arguments = getArguments();
        if (arguments == null) {
            Intrinsics.throwNpe();
        }
        String string = arguments.getString(ARGS_KEY_COLLECTION);
        if (string == null) {
            Intrinsics.throwNpe();
        }
        this.mCollection = Collection2.valueOf(string);
        string = arguments.getString(ARGS_KEY_THEME);
        if (string == null) {
            Intrinsics.throwNpe();
        }
        this.mTheme = Theme.valueOf(string);
        Dialog onCreateDialog = super.onCreateDialog(bundle);
        Intrinsics.checkExpressionValueIsNotNull(onCreateDialog, "super.onCreateDialog(savedInstanceState)");
        Window window = onCreateDialog.getWindow();
        if (window != null) {
            window.requestFeature(1);
        }
        if (this.mTheme != null) {
            Window window2 = onCreateDialog.getWindow();
            if (window2 != null) {
                Theme theme = this.mTheme;
                if (theme == null) {
                    Intrinsics.throwNpe();
                }
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
                    window2.setBackgroundDrawableResource(theme.getBackgroundResource((Context) activity));
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            }
        }
        onCreateDialog.setContentView(R.layout.dialog_collection_detail);
        return onCreateDialog;
    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(layoutInflater, "inflater");
        View view = layoutInflater.inflate(R.layout.dialog_collection_detail, viewGroup, false);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
            Context applicationContext = activity.getApplicationContext();
            Collection2 collection2 = this.mCollection;
            if (collection2 != null) {
                if (collection2 == null) {
                    Intrinsics.throwNpe();
                }
                Intrinsics.checkExpressionValueIsNotNull(applicationContext, "context");
                Drawable drawable = ContextCompat.getDrawable(applicationContext, collection2.getImageResource(applicationContext));
                Intrinsics.checkExpressionValueIsNotNull(view, "view");
                ((ImageView) view.findViewById(AppIds.MenuIds.img_collection)).setImageDrawable(drawable);
                TextView textView = (TextView) view.findViewById(AppIds.MenuIds.txt_collection_name);
                collection2 = this.mCollection;
                if (collection2 == null) {
                    Intrinsics.throwNpe();
                }
                textView.setText(collection2.getName(applicationContext));
                textView = (TextView) view.findViewById(AppIds.MenuIds.txt_collection_tips);
                collection2 = this.mCollection;
                if (collection2 == null) {
                    Intrinsics.throwNpe();
                }
                textView.setText(collection2.getTips(applicationContext));
            }
            Intrinsics.checkExpressionValueIsNotNull(view, "view");
            ((Button) view.findViewById(AppIds.MenuIds.btn_back)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    onClickBack();
                }
            });
            return view;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }

    @Metadata(k = 1, mv = {1, 1, 15}, bv = {1, 0, 3}, d1 = "\0&\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u0016\u0010\u0006\u001a\u00020\u00072\u0006\u0010\b\u001a\u00020\t2\u0006\u0010\n\u001a\u00020\u000bR\u000e\u0010\u0003\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\0\u00a8\u0006\f", d2 = {"Ljp/co/alvador/trimtab_android/fragment/dialog/CollectionDetailDialogFragment$Companion;", "", "()V", "ARGS_KEY_COLLECTION", "", "ARGS_KEY_THEME", "create", "Ljp/co/alvador/trimtab_android/fragment/dialog/CollectionDetailDialogFragment;", "collection", "Ljp/co/alvador/trimtab_android/value/Collection;", "theme", "Ljp/co/alvador/trimtab_android/value/Theme;", "app_release"})
    public static final class Companion {
        private Companion() {
        }

        @NotNull
        public final CollectionDetailDialogFragment newInstance(@NotNull Collection2 collection, @NotNull Theme theme) {
            Intrinsics.checkParameterIsNotNull(collection, "collection");
            Intrinsics.checkParameterIsNotNull(theme, "theme");
            Bundle bundle = new Bundle();
            bundle.putString(CollectionDetailDialogFragment.ARGS_KEY_COLLECTION, collection.toString());
            bundle.putString(CollectionDetailDialogFragment.ARGS_KEY_THEME, theme.toString());
            CollectionDetailDialogFragment fragment = new CollectionDetailDialogFragment();
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
