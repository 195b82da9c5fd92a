package jp.co.alvador.trimtab_frame.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_frame.model.CharacterProduct;

/**
 * The small pages of the purchase screen, under the large ones: each character's picture and its
 * price from the store (by sku), or "in use" for the current character. An owned character has no
 * price.
 */
public class DescriptionPagerAdapter extends PagerAdapter {
    private final Context context;
    private final List<CharacterProduct> products;
    private final CharacterProduct selected;
    private final Map<String, String> prices;

    public DescriptionPagerAdapter(Context context, List<CharacterProduct> products, CharacterProduct selected,
            Map<String, String> prices) {
        this.context = context;
        this.products = products;
        this.selected = selected;
        this.prices = prices;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        CharacterProduct product = products.get(position);
        View page = LayoutInflater.from(context).inflate(R.layout.pager_content_character_small, container, false);
        ((ImageView) page.findViewById(R.id.image_view_character)).setImageResource(product.getLevel1Image());
        TextView price = (TextView) page.findViewById(R.id.text_view_price);
        if (product.getId() == selected.getId()) {
            price.setText(R.string.in_use);
        } else if (!product.isOwned()) {
            price.setText(prices.get(product.getSku()));
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return products.size();
    }
}
