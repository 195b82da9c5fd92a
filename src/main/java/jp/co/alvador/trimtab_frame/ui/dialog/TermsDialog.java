package jp.co.alvador.trimtab_frame.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.CheckBox;

import java.io.File;

import jp.co.alvador.trimtab_frame.util.ResourceHelper;
import jp.co.alvador.trimtab_frame.util.TermsHelper;

/**
 * Shows the stored pages (term01.html, term02.html, ...) of one terms version, one page at a time:
 * "next" below every page but the last, "close" below the last. From the menu it only shows the
 * terms; TermsAcceptDialog puts the agreement below the last page.
 */
public class TermsDialog extends Dialog {

    protected final ResourceHelper resources;
    protected final CheckBox checkBox;
    private final String version;
    private final int pageCount;
    private final WebView contentView;
    private final ViewGroup footer;
    private int page;

    /**
     * @param version the terms version whose pages are shown; null shows no page.
     */
    public TermsDialog(Activity activity, String version) {
        super(activity, new ResourceHelper(activity).getStyleId("DefaultDialog"));
        this.resources = new ResourceHelper(activity);
        this.version = version;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(resources.getLayoutId("terms_dialog"));

        contentView = (WebView) findViewById(resources.getIdId("wv_terms_content"));
        footer = (ViewGroup) findViewById(resources.getIdId("ll_terms_footer"));
        checkBox = (CheckBox) findViewById(resources.getIdId("cb_terms"));
        checkBox.setVisibility(View.GONE);

        pageCount = version == null ? 0 : TermsHelper.countTermFiles(activity, version);
        showPage(1);
    }

    /**
     * Each opening starts at the first page, also when the activity shows this dialog again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        showPage(1);
    }

    protected final boolean isLastPage() {
        return page >= pageCount;
    }

    final void showPage(int number) {
        page = number;
        if (page <= pageCount) {
            File file = new File(TermsHelper.termFilePath(getContext(), version, page));
            contentView.loadUrl(Uri.fromFile(file).toString());
        }
        footer.removeAllViews();
        if (isLastPage()) {
            footer.addView(createLastPageFooter());
        } else {
            View next = inflateFooter("terms_footer_next");
            next.findViewById(resources.getIdId("b_terms_next")).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPage(page + 1);
                        }
                    });
            footer.addView(next);
        }
    }

    protected final View inflateFooter(String layoutName) {
        return LayoutInflater.from(getContext()).inflate(resources.getLayoutId(layoutName), footer,
                false);
    }

    /**
     * The footer below the last page: a close button.
     */
    protected View createLastPageFooter() {
        View close = inflateFooter("terms_footer_close");
        close.findViewById(resources.getIdId("b_terms_close")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
        return close;
    }
}
