package jp.co.alvador.trimtab_frame.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.co.alvador.trimtab_frame.BaseApplication;
import jp.co.alvador.trimtab_frame.dao.CollectionMaster;
import jp.co.alvador.trimtab_frame.dao.CollectionState;
import jp.co.alvador.trimtab_frame.dao.CollectionStateDao;

/**
 * A collection's fixed master row joined with its state row, copied into plain fields so it can
 * travel in an intent. count is how often it was released to the user (0: not collected yet);
 * status 1 marks one released but not yet seen.
 */
public class Collection implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long id;
    private final String nameKey;
    private final String tipsKey;
    private final String urlPath;
    private final String imageKey;
    private final String shadowImageKey;
    private final int count;
    private final int status;

    private Collection(CollectionMaster master, CollectionState state) {
        this.id = master.getId();
        this.nameKey = master.getNameResource();
        this.tipsKey = master.getTipsResource();
        this.urlPath = master.getUrlPath();
        this.imageKey = master.getColorImageResource();
        this.shadowImageKey = master.getShadowImageResource();
        this.count = state.getCount();
        this.status = state.getStatus();
    }

    private static List<CollectionState> loadStates() {
        CollectionStateDao dao = BaseApplication.getInstance().getDaoSession().getCollectionStateDao();
        return dao.queryBuilder().orderAsc(CollectionStateDao.Properties.Id).list();
    }

    /**
     * Every collection that has a state row, by id.
     */
    public static List<Collection> getAll() {
        List<Collection> collections = new ArrayList<Collection>();
        for (CollectionState state : loadStates()) {
            collections.add(new Collection(state.getCollectionMaster(), state));
        }
        return collections;
    }

    public static long countAll() {
        return BaseApplication.getInstance().getDaoSession().getCollectionStateDao().count();
    }

    /**
     * Number of kinds collected at least once.
     */
    public static long countCollected() {
        return BaseApplication.getInstance().getDaoSession().getCollectionStateDao().queryBuilder()
                .where(CollectionStateDao.Properties.Count.gt(0))
                .count();
    }

    /**
     * Number of releases over all kinds, repeats included.
     */
    public static long countReleased() {
        long released = 0;
        for (CollectionState state : loadStates()) {
            released += state.getCount();
        }
        return released;
    }

    public long getId() {
        return id;
    }

    /** String resource name of the collection's name. */
    public String getNameKey() {
        return nameKey;
    }

    /** String resource name of the collection's tips. */
    public String getTipsKey() {
        return tipsKey;
    }

    public String getUrlPath() {
        return urlPath;
    }

    /** Drawable resource name of the coloured picture. */
    public String getImageKey() {
        return imageKey;
    }

    /** Drawable resource name of the picture's shadow, shown while not collected. */
    public String getShadowImageKey() {
        return shadowImageKey;
    }

    /** How often it was collected; 0 while not collected yet. */
    public int getCount() {
        return count;
    }

    public int getStatus() {
        return status;
    }

    public boolean isCollected() {
        return count > 0;
    }
}
