package jp.co.alvador.trimtab_frame.ui.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

import jp.co.alvador.trimtab_frame.model.CharacterProduct;
import jp.co.alvador.trimtab_frame.ui.callback.PageSelectedCallback;

/**
 * Page events of the main pager: the small pager follows it, the fragment's index and buttons are
 * updated, and the callback is told the new page.
 */
class PagerPageChangeListener implements ViewPager.OnPageChangeListener {
    private final PurchaseCharacterFragment fragment;
    private final PageSelectedCallback callback;
    private final ViewPager smallPager;
    private final View root;
    private final List<CharacterProduct> products;

    PagerPageChangeListener(PurchaseCharacterFragment fragment, PageSelectedCallback callback,
            ViewPager smallPager, View root, List<CharacterProduct> products) {
        this.fragment = fragment;
        this.callback = callback;
        this.smallPager = smallPager;
        this.root = root;
        this.products = products;
    }

    @Override
    public void onPageSelected(int position) {
        fragment.mCurrentIndex = position;
        // Checked first: moving the small pager makes its own listener move this pager back.
        if (smallPager.getCurrentItem() != position) {
            smallPager.setCurrentItem(position);
        }
        fragment.updateButtons(root, products);
        callback.onPageSelected(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
