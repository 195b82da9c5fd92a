package jp.co.alvador.trimtab_frame.ui.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

import jp.co.alvador.trimtab_frame.model.CharacterProduct;

/**
 * Moves both pagers one page back; does nothing on the first page.
 */
class PreviousButtonListener implements View.OnClickListener {
    private final PurchaseCharacterFragment fragment;
    private final ViewPager mainPager;
    private final ViewPager smallPager;
    private final View root;
    private final List<CharacterProduct> products;

    PreviousButtonListener(PurchaseCharacterFragment fragment, ViewPager mainPager, ViewPager smallPager,
            View root, List<CharacterProduct> products) {
        this.fragment = fragment;
        this.mainPager = mainPager;
        this.smallPager = smallPager;
        this.root = root;
        this.products = products;
    }

    @Override
    public void onClick(View v) {
        if (fragment.mCurrentIndex > 0) {
            fragment.mCurrentIndex--;
            mainPager.setCurrentItem(fragment.mCurrentIndex);
            smallPager.setCurrentItem(fragment.mCurrentIndex);
            fragment.updateButtons(root, products);
        }
    }
}
