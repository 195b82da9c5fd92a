package jp.co.alvador.trimtab_frame.dao;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table character_state.
 */
public class CharacterState {

    private Long id;
    private boolean isOwned;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient CharacterStateDao myDao;

    /**
     * Keyed by this entity's own id: the related CharacterMaster is the one with the same id.
     */
    private CharacterMaster characterMaster;
    private Long characterMaster__resolvedKey;

    public CharacterState() {
    }

    public CharacterState(Long id) {
        this.id = id;
    }

    public CharacterState(Long id, boolean isOwned) {
        this.id = id;
        this.isOwned = isOwned;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getCharacterStateDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean getIsOwned() {
        return isOwned;
    }

    public void setIsOwned(boolean isOwned) {
        this.isOwned = isOwned;
    }

    /** To-one relationship, resolved on first access. */
    public CharacterMaster getCharacterMaster() {
        Long __key = this.id;
        if (characterMaster__resolvedKey == null || !characterMaster__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CharacterMasterDao targetDao = daoSession.getCharacterMasterDao();
            CharacterMaster characterMasterNew = targetDao.load(__key);
            synchronized (this) {
                characterMaster = characterMasterNew;
                characterMaster__resolvedKey = __key;
            }
        }
        return characterMaster;
    }

    public void setCharacterMaster(CharacterMaster characterMaster) {
        synchronized (this) {
            this.characterMaster = characterMaster;
            id = characterMaster == null ? null : characterMaster.getId();
            characterMaster__resolvedKey = id;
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
