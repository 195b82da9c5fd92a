package jp.co.alvador.trimtab_frame.dao;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table theme_state.
 */
public class ThemeState {

    private Long id;
    private boolean isSelected;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ThemeStateDao myDao;

    /**
     * Keyed by this entity's own id: the related ThemeMaster is the one with the same id.
     */
    private ThemeMaster themeMaster;
    private Long themeMaster__resolvedKey;

    public ThemeState() {
    }

    public ThemeState(Long id) {
        this.id = id;
    }

    public ThemeState(Long id, boolean isSelected) {
        this.id = id;
        this.isSelected = isSelected;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getThemeStateDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /** To-one relationship, resolved on first access. */
    public ThemeMaster getThemeMaster() {
        Long __key = this.id;
        if (themeMaster__resolvedKey == null || !themeMaster__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ThemeMasterDao targetDao = daoSession.getThemeMasterDao();
            ThemeMaster themeMasterNew = targetDao.load(__key);
            synchronized (this) {
                themeMaster = themeMasterNew;
                themeMaster__resolvedKey = __key;
            }
        }
        return themeMaster;
    }

    public void setThemeMaster(ThemeMaster themeMaster) {
        synchronized (this) {
            this.themeMaster = themeMaster;
            id = themeMaster == null ? null : themeMaster.getId();
            themeMaster__resolvedKey = id;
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
