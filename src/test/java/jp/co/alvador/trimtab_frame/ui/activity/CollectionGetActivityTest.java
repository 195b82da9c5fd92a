package jp.co.alvador.trimtab_frame.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.alvador.trimtab_android.Application;
import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_frame.dao.CollectionState;
import jp.co.alvador.trimtab_frame.dao.CollectionStateDao;
import jp.co.alvador.trimtab_frame.model.Collection;

@RunWith(RobolectricTestRunner.class)
public class CollectionGetActivityTest {

    private static void setState(long id, int count, int status) {
        CollectionStateDao states = Application.getInstance().getDaoSession().getCollectionStateDao();
        CollectionState state = states.load(id);
        state.setCount(count);
        state.setStatus(status);
        states.update(state);
    }

    private static ActivityController<CollectionGetActivity> open(long id) {
        Collection collection = Collection.getAll().get((int) id - 1);
        return Robolectric.buildActivity(CollectionGetActivity.class,
                CollectionGetActivity.newIntent(RuntimeEnvironment.getApplication(), collection)).setup();
    }

    @Test
    public void aNewCollectionShowsTheAnimatedBadgeAndReturnsTheCollectedCount() {
        setState(3, 2, 0);
        setState(5, 1, 1);

        ActivityController<CollectionGetActivity> controller = open(5);
        controller.windowFocusChanged(true);
        CollectionGetActivity activity = controller.get();
        ImageView badge = (ImageView) activity.findViewById(R.id.iv_collection_detail_new);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertTrue(((AnimationDrawable) badge.getDrawable()).isRunning());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_collection_detail_title).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ftv_collection_detail_name).getVisibility());
        assertEquals(2, shadowOf(activity).getResultCode());
    }

    @Test
    public void aCollectionSeenBeforeHasNoBadgeAndNoResult() {
        setState(3, 2, 0);

        CollectionGetActivity activity = open(3).get();
        assertEquals(View.GONE, activity.findViewById(R.id.iv_collection_detail_new).getVisibility());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
