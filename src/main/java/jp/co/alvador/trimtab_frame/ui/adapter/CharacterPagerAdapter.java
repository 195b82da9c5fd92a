package jp.co.alvador.trimtab_frame.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_frame.model.CharacterProduct;
import jp.co.alvador.trimtab_frame.ui.callback.Callback;

/**
 * The large pages of the purchase screen: one character each, with its picture, name,
 * description and one button. The button of the character in use does nothing; an owned
 * character's button hands its id to the selection callback, any other's to the purchase callback.
 */
public class CharacterPagerAdapter extends PagerAdapter {
    private final Context context;
    private final List<CharacterProduct> products;
    private final CharacterProduct selected;
    private final Callback<Long> selectionCallback;
    private final Callback<Long> purchaseCallback;

    public CharacterPagerAdapter(Context context, List<CharacterProduct> products, CharacterProduct selected,
            Callback<Long> selectionCallback, Callback<Long> purchaseCallback) {
        this.context = context;
        this.products = products;
        this.selected = selected;
        this.selectionCallback = selectionCallback;
        this.purchaseCallback = purchaseCallback;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final CharacterProduct product = products.get(position);
        View page = LayoutInflater.from(context).inflate(R.layout.pager_content_character_large, container, false);
        ((ImageView) page.findViewById(R.id.image_view)).setImageResource(product.getLevel1Image());
        ((TextView) page.findViewById(R.id.text_view_name)).setText(product.getNameId());
        ((TextView) page.findViewById(R.id.text_view_description)).setText(product.getDescriptionId());

        View button = page.findViewById(R.id.button);
        TextView buttonDescription = (TextView) page.findViewById(R.id.text_view_button_description);
        if (product.getId() == selected.getId()) {
            button.setBackgroundResource(R.drawable.btn_character_change);
            button.setEnabled(false);
            buttonDescription.setText(R.string.in_use);
        } else if (product.isOwned()) {
            button.setBackgroundResource(R.drawable.btn_character_change);
            buttonDescription.setText(R.string.character_change);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectionCallback.call(product.getId());
                }
            });
        } else {
            button.setBackgroundResource(R.drawable.btn_character_purchase);
            buttonDescription.setText(R.string.purchase);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    purchaseCallback.call(product.getId());
                }
            });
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
