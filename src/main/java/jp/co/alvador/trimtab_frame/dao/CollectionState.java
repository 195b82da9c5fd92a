package jp.co.alvador.trimtab_frame.dao;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table collection_state.
 */
public class CollectionState {

    private Long id;
    private int count;
    private int status;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient CollectionStateDao myDao;

    /**
     * Keyed by this entity's own id: the related CollectionMaster is the one with the same id.
     */
    private CollectionMaster collectionMaster;
    private Long collectionMaster__resolvedKey;

    public CollectionState() {
    }

    public CollectionState(Long id) {
        this.id = id;
    }

    public CollectionState(Long id, int count, int status) {
        this.id = id;
        this.count = count;
        this.status = status;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getCollectionStateDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** To-one relationship, resolved on first access. */
    public CollectionMaster getCollectionMaster() {
        Long __key = this.id;
        if (collectionMaster__resolvedKey == null || !collectionMaster__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CollectionMasterDao targetDao = daoSession.getCollectionMasterDao();
            CollectionMaster collectionMasterNew = targetDao.load(__key);
            synchronized (this) {
                collectionMaster = collectionMasterNew;
                collectionMaster__resolvedKey = __key;
            }
        }
        return collectionMaster;
    }

    public void setCollectionMaster(CollectionMaster collectionMaster) {
        synchronized (this) {
            this.collectionMaster = collectionMaster;
            id = collectionMaster == null ? null : collectionMaster.getId();
            collectionMaster__resolvedKey = id;
        }
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

}
