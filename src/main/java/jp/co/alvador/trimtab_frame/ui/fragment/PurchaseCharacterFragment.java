/*
 * Builds a character purchase screen from two linked pagers, a main pager of characters and a
 * smaller description pager inside a PagerContainer, plus previous and next controls. onCreateView
 * must run first, since it resolves the resource ids and inflates the layout that setData later
 * searches through getView(). setData gives both pagers adapters over the same product list and
 * installs page-change and click listeners, each of which is handed this fragment, the pagers and
 * the root view. It then moves both pagers to the index of the chosen product, and updateButtons
 * shows or hides the arrow buttons from mCurrentIndex.
 */
package jp.co.alvador.trimtab_frame.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

import jp.co.alvador.trimtab_frame.NonObfuscation;
import jp.co.alvador.trimtab_frame.model.CharacterProduct;
import jp.co.alvador.trimtab_frame.ui.adapter.CharacterPagerAdapter;
import jp.co.alvador.trimtab_frame.ui.adapter.DescriptionPagerAdapter;
import jp.co.alvador.trimtab_frame.ui.callback.Callback;
import jp.co.alvador.trimtab_frame.ui.callback.PageSelectedCallback;
import jp.co.alvador.trimtab_frame.ui.widget.PagerContainer;
import jp.co.alvador.trimtab_frame.util.ResourceHelper;

public class PurchaseCharacterFragment extends Fragment implements NonObfuscation {

	int mCurrentIndex;
	/**
	 * Set once per setData call; it is true only when the chosen product has the same id as the
	 * first product in the list.
	 */
	boolean mIsExecuteableCallback;
	private ResourceIds ids;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ids = new ResourceIds(getActivity());
		mCurrentIndex = 0;
		return inflater.inflate(ids.layoutId, null);
	}

	public void setData(List<CharacterProduct> products, CharacterProduct characterProduct,
			Map<String, String> descriptions, Callback<Long> onExecuteListener, Callback<Long> onSuccessListener,
			PageSelectedCallback onPageSelectedListener) {
		// Call only after onCreateView, because before it the root view is null and ids is unset;
		// products must not be empty, since products.get(0) is read just below.
		View root = getView();

		// 先頭の商品が選択中の商品と同じ場合のみコールバックを実行可能にする
		mIsExecuteableCallback = products.get(0).getId() == characterProduct.getId();

		// 購入用
		PagerContainer container = (PagerContainer) root.findViewById(ids.smallPagerContainerId);
		ViewPager smallPager = container.getViewPager();

		ViewPager mainPager = (ViewPager) root.findViewById(ids.viewPagerId);
		// ViewPager 側の 初期化
		mainPager.setAdapter(new CharacterPagerAdapter(getActivity(), products, characterProduct, onExecuteListener,
				onSuccessListener));
		// ViewPager 側のページ変更 listener
		mainPager.setOnPageChangeListener(new PagerPageChangeListener(this, onPageSelectedListener, smallPager, root,
				products));

		// The limit equals the list length, so every page stays attached while paging; with 5
		// products, all 5 pages are kept alive in both pagers.
		mainPager.setOffscreenPageLimit(products.size());

		// ---------------------
		// PagerContainer 側の 初期化
		smallPager.setAdapter(new DescriptionPagerAdapter(getActivity(), products, characterProduct, descriptions));
		// PagerContainer 側のページ変更 listener
		container.setOnPageChangeListener(new ContainerPageChangeListener(this, mainPager, root, products));

		smallPager.setOffscreenPageLimit(products.size());

		bindButtons(root, products, smallPager, mainPager);
		updateButtons(root, products);

		// The index comes from an id search that falls back to 0, so an unknown product opens the
		// first page.
		mCurrentIndex = getItemIndex(products, characterProduct);
		mainPager.setCurrentItem(mCurrentIndex);
		smallPager.setCurrentItem(mCurrentIndex);
	}

	/**
	 * Each listener is shared by an arrow button and a separate view, so tapping either area runs
	 * the same handler.
	 */
	private void bindButtons(View root, final List<CharacterProduct> products, final ViewPager smallPager,
			final ViewPager mainPager) {
		PreviousButtonListener previousButtonListener = new PreviousButtonListener(this, mainPager, smallPager, root,
				products);
		root.findViewById(ids.previousButtonId).setOnClickListener(previousButtonListener);
		root.findViewById(ids.previousViewId).setOnClickListener(previousButtonListener);

		NextButtonListener nextButtonListener = new NextButtonListener(this, products, mainPager, smallPager, root);
		root.findViewById(ids.nextButtonId).setOnClickListener(nextButtonListener);
		root.findViewById(ids.nextViewId).setOnClickListener(nextButtonListener);
	}

	/**
	 * With 3 products, index 0 hides previous and shows next, index 2 shows previous and hides
	 * next, and a single product hides both; the view_previous and view_next areas are never
	 * toggled here.
	 */
	final void updateButtons(View root, List<CharacterProduct> products) {
		if (mCurrentIndex > 0) {
			root.findViewById(ids.previousButtonId).setVisibility(View.VISIBLE);
		} else {
			root.findViewById(ids.previousButtonId).setVisibility(View.GONE);
		}
		if (mCurrentIndex < products.size() - 1) {
			root.findViewById(ids.nextButtonId).setVisibility(View.VISIBLE);
		} else {
			root.findViewById(ids.nextButtonId).setVisibility(View.GONE);
		}
	}

	/**
	 * Linear search by id that returns the first match, or 0 when no product matches.
	 */
	private int getItemIndex(List<CharacterProduct> products, CharacterProduct initialCharacter) {
		for (int i = 0; i < products.size(); i++) {
			if (products.get(i).getId() == initialCharacter.getId()) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Resolves the layout and view ids by resource name through ResourceHelper, once for each
	 * onCreateView call.
	 */
	private static class ResourceIds {
		private final int layoutId;
		private final int smallPagerContainerId;
		private final int viewPagerId;
		private final int previousButtonId;
		private final int nextButtonId;
		private final int previousViewId;
		private final int nextViewId;

		private ResourceIds(Context context) {
			ResourceHelper helper = new ResourceHelper(context);
			layoutId = helper.getLayoutId("fragment_purchase_character");
			smallPagerContainerId = helper.getIdId("small_pager_container");
			viewPagerId = helper.getIdId("view_pager");
			previousButtonId = helper.getIdId("button_previous");
			nextButtonId = helper.getIdId("button_next");
			previousViewId = helper.getIdId("view_previous");
			nextViewId = helper.getIdId("view_next");
		}
	}

}
