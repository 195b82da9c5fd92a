package jp.co.alvador.trimtab_frame.ui.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import jp.co.alvador.trimtab_android.Application;
import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_frame.dao.CollectionState;
import jp.co.alvador.trimtab_frame.dao.CollectionStateDao;
import jp.co.alvador.trimtab_frame.model.Collection;
import jp.co.alvador.trimtab_frame.ui.activity.CollectionGetActivity;
import jp.co.alvador.trimtab_frame.ui.activity.ReviewProposalActivity;
import jp.co.alvador.trimtab_frame.ui.component.ActionHandler.ActionType;

@RunWith(RobolectricTestRunner.class)
public class ActionHandlerTest {
    private static final int REQUEST_CODE = 1;

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ActionHandler handler =
            new ActionHandler(activity, REQUEST_CODE, Application.getInstance().getSoundManager());

    private static Object onlyExtra(Intent intent) {
        return intent.getExtras().get(intent.getExtras().keySet().iterator().next());
    }

    private Collection releasedCollection() {
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CollectionGetActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(REQUEST_CODE, started.requestCode);
        return (Collection) onlyExtra(started.intent);
    }

    @Test
    public void theFirstPointAndEveryTenthAfterItReleaseTheLeastReleasedCollection() {
        CollectionStateDao states = Application.getInstance().getDaoSession().getCollectionStateDao();
        CollectionState first = states.load(1L);
        first.setCount(1);
        states.update(first);

        handler.handleAction(ActionType.TASK_KILL);
        Collection released = releasedCollection();
        assertEquals(2L, released.getId());
        assertEquals(1, released.getStatus());
        assertEquals(1, states.load(2L).getCount());

        handler.handleAction(ActionType.UNINSTALL);
        handler.handleAction(ActionType.TASK_KILL);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        handler.handleAction(ActionType.UNINSTALL);
        assertEquals(3L, releasedCollection().getId());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals(1, prefs.getInt("collection_point", -1));
    }

    @Test
    public void aNewKindAtThreeFifteenOrThirtyProposesAReviewUntilReviewed() {
        handler.onActivityResult(REQUEST_CODE, 4, null);
        handler.onActivityResult(REQUEST_CODE + 1, 3, null);
        assertNull(shadowOf(activity).getNextStartedActivity());

        handler.onActivityResult(REQUEST_CODE, 3, null);
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReviewProposalActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(R.string.review_request_collected_3, onlyExtra(review));

        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("is_reviewed", true).commit();
        handler.onActivityResult(REQUEST_CODE, 15, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
