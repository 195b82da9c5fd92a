/*
 * Builds one set of the ten DAOs per session. The constructor clones each DaoConfig from the
 * master's shared map and gives the copy an identity scope of the requested type. It then creates
 * the DAO on that copy with this session and registers the DAO under its entity class so the base
 * session's generic methods can find it. Because the scopes live on the cloned configs, entity
 * caches are not shared between sessions, and clear() empties only this session's caches. The
 * getters return the same DAO instances for the whole life of the session.
 */
package jp.co.alvador.trimtab_frame.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Each DAO has one cloned config, which holds this session's identity scope and is read again
     * by clear().
     */
    private final DaoConfig collectionMasterDaoConfig;
    private final DaoConfig collectionStateDaoConfig;
    private final DaoConfig messageMasterDaoConfig;
    private final DaoConfig messageStateDaoConfig;
    private final DaoConfig themeMasterDaoConfig;
    private final DaoConfig themeStateDaoConfig;
    private final DaoConfig characterMasterDaoConfig;
    private final DaoConfig characterStateDaoConfig;
    private final DaoConfig orderLogDaoConfig;
    private final DaoConfig developerPayloadLogDaoConfig;

    /**
     * These DAOs are built once in the constructor and returned by the getters, and each one
     * refers back to this session.
     */
    private final CollectionMasterDao collectionMasterDao;
    private final CollectionStateDao collectionStateDao;
    private final MessageMasterDao messageMasterDao;
    private final MessageStateDao messageStateDao;
    private final ThemeMasterDao themeMasterDao;
    private final ThemeStateDao themeStateDao;
    private final CharacterMasterDao characterMasterDao;
    private final CharacterStateDao characterStateDao;
    private final OrderLogDao orderLogDao;
    private final DeveloperPayloadLogDao developerPayloadLogDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning leaves the master's config untouched, so one session's scope does not overwrite
        // another's. get returns null for a class missing from the map, so the map must hold all
        // ten DAO classes, as the DaoMaster constructor provides.
        collectionMasterDaoConfig = daoConfigMap.get(CollectionMasterDao.class).clone();
        // This must run before the DAO is built on the config, because AbstractDao picks up the
        // identity scope from its config when constructed.
        collectionMasterDaoConfig.initIdentityScope(type);

        collectionStateDaoConfig = daoConfigMap.get(CollectionStateDao.class).clone();
        collectionStateDaoConfig.initIdentityScope(type);

        messageMasterDaoConfig = daoConfigMap.get(MessageMasterDao.class).clone();
        messageMasterDaoConfig.initIdentityScope(type);

        messageStateDaoConfig = daoConfigMap.get(MessageStateDao.class).clone();
        messageStateDaoConfig.initIdentityScope(type);

        themeMasterDaoConfig = daoConfigMap.get(ThemeMasterDao.class).clone();
        themeMasterDaoConfig.initIdentityScope(type);

        themeStateDaoConfig = daoConfigMap.get(ThemeStateDao.class).clone();
        themeStateDaoConfig.initIdentityScope(type);

        characterMasterDaoConfig = daoConfigMap.get(CharacterMasterDao.class).clone();
        characterMasterDaoConfig.initIdentityScope(type);

        characterStateDaoConfig = daoConfigMap.get(CharacterStateDao.class).clone();
        characterStateDaoConfig.initIdentityScope(type);

        orderLogDaoConfig = daoConfigMap.get(OrderLogDao.class).clone();
        orderLogDaoConfig.initIdentityScope(type);

        developerPayloadLogDaoConfig = daoConfigMap.get(DeveloperPayloadLogDao.class).clone();
        developerPayloadLogDaoConfig.initIdentityScope(type);

        // The DAOs are created only after every config has its scope. Each receives this session
        // as its owning session.
        collectionMasterDao = new CollectionMasterDao(collectionMasterDaoConfig, this);
        collectionStateDao = new CollectionStateDao(collectionStateDaoConfig, this);
        messageMasterDao = new MessageMasterDao(messageMasterDaoConfig, this);
        messageStateDao = new MessageStateDao(messageStateDaoConfig, this);
        themeMasterDao = new ThemeMasterDao(themeMasterDaoConfig, this);
        themeStateDao = new ThemeStateDao(themeStateDaoConfig, this);
        characterMasterDao = new CharacterMasterDao(characterMasterDaoConfig, this);
        characterStateDao = new CharacterStateDao(characterStateDaoConfig, this);
        orderLogDao = new OrderLogDao(orderLogDaoConfig, this);
        developerPayloadLogDao = new DeveloperPayloadLogDao(developerPayloadLogDaoConfig, this);

        // The keys are entity classes, so AbstractDaoSession methods such as insert or load pick
        // the DAO from the class of the object passed. An entity class without a line here cannot
        // use those generic methods.
        registerDao(CollectionMaster.class, collectionMasterDao);
        registerDao(CollectionState.class, collectionStateDao);
        registerDao(MessageMaster.class, messageMasterDao);
        registerDao(MessageState.class, messageStateDao);
        registerDao(ThemeMaster.class, themeMasterDao);
        registerDao(ThemeState.class, themeStateDao);
        registerDao(CharacterMaster.class, characterMasterDao);
        registerDao(CharacterState.class, characterStateDao);
        registerDao(OrderLog.class, orderLogDao);
        registerDao(DeveloperPayloadLog.class, developerPayloadLogDao);
    }
    
    /**
     * Empties the cached entities of every DAO in this session without touching the database.
     * Objects loaded earlier stay usable, but a later load builds new instances instead of
     * returning them.
     */
    public void clear() {
        collectionMasterDaoConfig.getIdentityScope().clear();
        collectionStateDaoConfig.getIdentityScope().clear();
        messageMasterDaoConfig.getIdentityScope().clear();
        messageStateDaoConfig.getIdentityScope().clear();
        themeMasterDaoConfig.getIdentityScope().clear();
        themeStateDaoConfig.getIdentityScope().clear();
        characterMasterDaoConfig.getIdentityScope().clear();
        characterStateDaoConfig.getIdentityScope().clear();
        orderLogDaoConfig.getIdentityScope().clear();
        developerPayloadLogDaoConfig.getIdentityScope().clear();
    }

    public CollectionMasterDao getCollectionMasterDao() {
        return collectionMasterDao;
    }

    public CollectionStateDao getCollectionStateDao() {
        return collectionStateDao;
    }

    public MessageMasterDao getMessageMasterDao() {
        return messageMasterDao;
    }

    public MessageStateDao getMessageStateDao() {
        return messageStateDao;
    }

    public ThemeMasterDao getThemeMasterDao() {
        return themeMasterDao;
    }

    public ThemeStateDao getThemeStateDao() {
        return themeStateDao;
    }

    public CharacterMasterDao getCharacterMasterDao() {
        return characterMasterDao;
    }

    public CharacterStateDao getCharacterStateDao() {
        return characterStateDao;
    }

    public OrderLogDao getOrderLogDao() {
        return orderLogDao;
    }

    public DeveloperPayloadLogDao getDeveloperPayloadLogDao() {
        return developerPayloadLogDao;
    }

}
