package jp.co.alvador.trimtab_frame.ui.activity;

import android.support.v4.view.ViewPager;

/**
 * A swipe to another catalog page: the catalog's page index follows, and so do its arrows.
 */
class PageChangeListener implements ViewPager.OnPageChangeListener {
    private final CollectionCatalogActivity activity;

    PageChangeListener(CollectionCatalogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.currentPage = position;
        activity.updateNavArrows();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
