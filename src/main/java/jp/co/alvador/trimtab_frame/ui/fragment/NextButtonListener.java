package jp.co.alvador.trimtab_frame.ui.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

import jp.co.alvador.trimtab_frame.model.CharacterProduct;

/**
 * Moves both pagers one page on; does nothing on the last page.
 */
class NextButtonListener implements View.OnClickListener {
    private final PurchaseCharacterFragment fragment;
    private final List<CharacterProduct> products;
    private final ViewPager mainPager;
    private final ViewPager smallPager;
    private final View root;

    NextButtonListener(PurchaseCharacterFragment fragment, List<CharacterProduct> products, ViewPager mainPager,
            ViewPager smallPager, View root) {
        this.fragment = fragment;
        this.products = products;
        this.mainPager = mainPager;
        this.smallPager = smallPager;
        this.root = root;
    }

    @Override
    public void onClick(View v) {
        if (fragment.mCurrentIndex < products.size() - 1) {
            fragment.mCurrentIndex++;
            mainPager.setCurrentItem(fragment.mCurrentIndex);
            smallPager.setCurrentItem(fragment.mCurrentIndex);
            fragment.updateButtons(root, products);
        }
    }
}
