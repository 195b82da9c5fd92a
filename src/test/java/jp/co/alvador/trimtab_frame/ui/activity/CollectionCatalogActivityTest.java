package jp.co.alvador.trimtab_frame.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.alvador.trimtab_android.Application;
import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_frame.dao.CollectionState;
import jp.co.alvador.trimtab_frame.dao.CollectionStateDao;
import jp.co.alvador.trimtab_frame.model.Collection;

@RunWith(RobolectricTestRunner.class)
public class CollectionCatalogActivityTest {

    @Test
    public void browsesThePagesAndOpensOnlyACollectedItemsDetail() {
        // The eighth collection (page 2, second slot) was collected twice; its neighbour never.
        CollectionStateDao states = Application.getInstance().getDaoSession().getCollectionStateDao();
        CollectionState state = states.load(8L);
        state.setCount(2);
        states.update(state);

        CollectionCatalogActivity activity =
                Robolectric.buildActivity(CollectionCatalogActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The first visit shows the catalog's help.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("Collection"));
        assertEquals("1/42", ((TextView) activity.findViewById(R.id.ftv_collection_collect_ratio)).getText().toString());
        View prev = activity.findViewById(R.id.iv_collection_prev);
        View next = activity.findViewById(R.id.iv_collection_next);
        assertEquals(View.INVISIBLE, prev.getVisibility());

        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.collections);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, prev.getVisibility());

        View page = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.collections + ":1").getView();
        View uncollected = page.findViewById(R.id.collection_item_0);
        assertEquals("???", ((TextView) uncollected.findViewById(R.id.ftv_collection_name)).getText().toString());
        uncollected.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        View collected = page.findViewById(R.id.collection_item_1);
        assertEquals("×2", ((TextView) collected.findViewById(R.id.ftv_collection_collect_number)).getText().toString());
        collected.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(CollectionDetailActivity.class.getName(), detail.getComponent().getClassName());
        Collection shown = (Collection) detail.getExtras().get(detail.getExtras().keySet().iterator().next());
        assertEquals(8L, shown.getId());

        // Seven pages of six: the last one hides the next arrow.
        pager.setCurrentItem(6);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, next.getVisibility());
    }
}
