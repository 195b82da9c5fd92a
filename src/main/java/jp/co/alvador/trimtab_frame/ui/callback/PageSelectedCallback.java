package jp.co.alvador.trimtab_frame.ui.callback;

/**
 * Told which page of a pager became the current one.
 */
public interface PageSelectedCallback {
    void onPageSelected(int position);
}
