package jp.co.alvador.trimtab_frame.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_frame.model.Collection;
import jp.co.alvador.trimtab_frame.ui.activity.CollectionDetailActivity;
import jp.co.alvador.trimtab_frame.util.ResourceHelper;
import jp.co.alvador.trimtab_frame.util.ThumbnailUtil;

/**
 * One page of the collection catalog: up to six collections in the slots collection_item_0..5.
 * A collected one shows its picture, name and how often it was collected, and opens its detail
 * when tapped; one not collected yet shows its shadow only. Unused slots stay empty but keep
 * their place.
 */
public class CollectionPageFragment extends Fragment {
    private static final String ARG_COLLECTIONS = "collections";
    private static final int ITEMS_PER_PAGE = 6;

    /**
     * The list is copied, since a view of a longer list (Lists.partition) cannot be put in a
     * Bundle.
     */
    public static CollectionPageFragment newInstance(List<Collection> collections) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_COLLECTIONS, new ArrayList<Collection>(collections));
        CollectionPageFragment fragment = new CollectionPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<Collection> collections = (List<Collection>) getArguments().getSerializable(ARG_COLLECTIONS);
        View page = inflater.inflate(R.layout.collection_page, container, false);
        ResourceHelper resources = new ResourceHelper(getActivity());
        for (int i = 0; i < ITEMS_PER_PAGE; i++) {
            View item = page.findViewById(resources.getIdId("collection_item_" + i));
            if (i < collections.size()) {
                bindItem(item, collections.get(i), resources);
            } else {
                item.setVisibility(View.INVISIBLE);
            }
        }
        return page;
    }

    private void bindItem(View item, final Collection collection, ResourceHelper resources) {
        ImageView image = (ImageView) item.findViewById(R.id.iv_collection_character);
        TextView name = (TextView) item.findViewById(R.id.ftv_collection_name);
        TextView number = (TextView) item.findViewById(R.id.ftv_collection_collect_number);
        int size = getResources().getDimensionPixelSize(R.dimen.catalog_collection_image_size);

        if (collection.isCollected()) {
            image.setImageBitmap(ThumbnailUtil.createThumbnail(getResources(),
                    resources.getDrawableId(collection.getImageKey()), size, size));
            name.setText(resources.getStringId(collection.getNameKey()));
            number.setText(getString(R.string.collection_number, collection.getCount()));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    context.startActivity(CollectionDetailActivity.newIntent(context, collection));
                }
            });
        } else {
            image.setImageBitmap(ThumbnailUtil.createThumbnail(getResources(),
                    resources.getDrawableId(collection.getShadowImageKey()), size, size));
            name.setText("???");
            number.setText("");
        }
    }
}
