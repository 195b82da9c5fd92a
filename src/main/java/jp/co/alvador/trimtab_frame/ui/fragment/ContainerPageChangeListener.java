package jp.co.alvador.trimtab_frame.ui.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

import jp.co.alvador.trimtab_frame.model.CharacterProduct;

/**
 * Page events of the small pager, through its PagerContainer: the main pager follows it and the
 * fragment's index and buttons are updated.
 */
class ContainerPageChangeListener implements ViewPager.OnPageChangeListener {
    private final PurchaseCharacterFragment fragment;
    private final ViewPager mainPager;
    private final View root;
    private final List<CharacterProduct> products;

    ContainerPageChangeListener(PurchaseCharacterFragment fragment, ViewPager mainPager, View root,
            List<CharacterProduct> products) {
        this.fragment = fragment;
        this.mainPager = mainPager;
        this.root = root;
        this.products = products;
    }

    @Override
    public void onPageSelected(int position) {
        fragment.mCurrentIndex = position;
        // Checked first: moving the main pager makes its own listener move this pager back.
        if (mainPager.getCurrentItem() != position) {
            mainPager.setCurrentItem(position);
        }
        fragment.updateButtons(root, products);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
