package jp.co.alvador.trimtab_frame.dao;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table message_state.
 */
public class MessageState {

    private Long id;
    /**
     * Primitives, so status and clickCount are stored as 0 when never set.
     */
    private int status;
    private int clickCount;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient MessageStateDao myDao;

    /**
     * The relation has no column of its own: the related MessageMaster is the one whose id equals
     * this entity's id.
     */
    private MessageMaster messageMaster;
    /**
     * Holds the key messageMaster was last loaded for. When it differs from id, the next access
     * reloads.
     */
    private Long messageMaster__resolvedKey;

    public MessageState() {
    }

    public MessageState(Long id) {
        this.id = id;
    }

    public MessageState(Long id, int status, int clickCount) {
        this.id = id;
        this.status = status;
        this.clickCount = clickCount;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null also clears myDao; after that, delete, update and refresh throw.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getMessageStateDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getClickCount() {
        return clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    /** To-one relationship, resolved on first access. */
    public MessageMaster getMessageMaster() {
        Long __key = this.id;
        // While id is null, this branch runs on every call. A cached result, including a null one,
        // is returned without touching daoSession, even after detaching.
        if (messageMaster__resolvedKey == null || !messageMaster__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MessageMasterDao targetDao = daoSession.getMessageMasterDao();
            MessageMaster messageMasterNew = targetDao.load(__key);
            // The load runs outside the lock; only the pair of cached fields is updated together.
            synchronized (this) {
                messageMaster = messageMasterNew;
            	messageMaster__resolvedKey = __key;
            }
        }
        return messageMaster;
    }

    public void setMessageMaster(MessageMaster messageMaster) {
        synchronized (this) {
            this.messageMaster = messageMaster;
            // Setting the master rewrites this entity's own id, and passing null clears id.
            id = messageMaster == null ? null : messageMaster.getId();
            messageMaster__resolvedKey = id;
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
