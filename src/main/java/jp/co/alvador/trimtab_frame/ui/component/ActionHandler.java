package jp.co.alvador.trimtab_frame.ui.component;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.List;

import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_frame.BaseApplication;
import jp.co.alvador.trimtab_frame.dao.CollectionState;
import jp.co.alvador.trimtab_frame.dao.CollectionStateDao;
import jp.co.alvador.trimtab_frame.model.Collection;
import jp.co.alvador.trimtab_frame.ui.activity.CollectionGetActivity;
import jp.co.alvador.trimtab_frame.ui.activity.ReviewProposalActivity;
import jp.co.alvador.trimtab_frame.util.SoundManager;

/**
 * Counts the user's task kills and uninstalls as collection points and releases a collection each
 * time the points reach RELEASE_POINT, opening CollectionGetActivity for it under the request code
 * given. When that screen reports a new kind collected (its result is the collected count), a
 * review is proposed at 3, 15 and 30 kinds and at the last one, unless the user reviewed already.
 */
public class ActionHandler implements Component {

    /**
     * The user's actions and the points each is worth: migration V002100 merged the old counters
     * as one point per task kill and five per uninstall.
     */
    public enum ActionType {
        TASK_KILL(1), UNINSTALL(5);

        private final int point;

        ActionType(int point) {
            this.point = point;
        }
    }

    /**
     * Default-preferences key of the points since the last release, 0 to 9. Migration V002100
     * writes (points - 1) % 10 here, so the first point releases a collection and every tenth
     * after it another; an absent key therefore reads as RELEASE_POINT - 1.
     */
    static final String COLLECTION_POINT_KEY = "collection_point";
    static final int RELEASE_POINT = 10;
    /**
     * Written by ReviewProposalActivity when the user goes to review.
     */
    static final String REVIEWED_KEY = "is_reviewed";
    private static final int STATUS_NEW = 1;

    private final Activity activity;
    private final int requestCode;
    private final SoundManager soundManager;

    public ActionHandler(Activity activity, int requestCode, SoundManager soundManager) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.soundManager = soundManager;
    }

    public void handleAction(ActionType type) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        int point = prefs.getInt(COLLECTION_POINT_KEY, RELEASE_POINT - 1) + type.point;
        Collection released = null;
        if (point >= RELEASE_POINT) {
            point -= RELEASE_POINT;
            released = releaseNextCollection();
        }
        prefs.edit().putInt(COLLECTION_POINT_KEY, point).commit();
        if (released != null) {
            soundManager.playRawResource("get");
            activity.startActivityForResult(
                    CollectionGetActivity.newIntent(activity, released), requestCode);
        }
    }

    /**
     * The next collection is the one released least often, the lowest id first, so every kind
     * comes once before any comes again. A kind's first release marks it new.
     */
    private static Collection releaseNextCollection() {
        CollectionStateDao dao = BaseApplication.getInstance().getDaoSession()
                .getCollectionStateDao();
        List<CollectionState> states = dao.queryBuilder()
                .orderAsc(CollectionStateDao.Properties.Count, CollectionStateDao.Properties.Id)
                .limit(1).list();
        if (states.isEmpty()) {
            return null;
        }
        CollectionState state = states.get(0);
        if (state.getCount() == 0) {
            state.setStatus(STATUS_NEW);
        }
        state.setCount(state.getCount() + 1);
        dao.update(state);
        for (Collection collection : Collection.getAll()) {
            if (collection.getId() == state.getId()) {
                return collection;
            }
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode) {
            return;
        }
        int commentId;
        if (resultCode == Collection.countAll()) {
            commentId = R.string.review_request_completed;
        } else if (resultCode == 3) {
            commentId = R.string.review_request_collected_3;
        } else if (resultCode == 15) {
            commentId = R.string.review_request_collected_15;
        } else if (resultCode == 30) {
            commentId = R.string.review_request_collected_30;
        } else {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if (!prefs.getBoolean(REVIEWED_KEY, false)) {
            activity.startActivity(ReviewProposalActivity.createIntent(activity, commentId));
        }
    }
}
