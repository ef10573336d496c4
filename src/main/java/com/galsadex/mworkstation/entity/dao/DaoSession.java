/*
 * Builds one DAO per entity type from the config map a DaoMaster provides, and registers each DAO
 * with the base session under its entity class so generic session calls can find it. Each config
 * is cloned before use, which gives this session its own identity scope of the requested type and
 * leaves the master's configs untouched. clear empties those scopes, and the getters return the
 * DAOs created once in the constructor.
 */
package com.galsadex.mworkstation.entity.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.galsadex.mworkstation.entity.Emergency;
import com.galsadex.mworkstation.entity.chat.SosMsg;
import com.galsadex.mworkstation.entity.chat.UnReadMessages;
import com.galsadex.mworkstation.entity.CreateTypeItemEntity;
import com.galsadex.mworkstation.entity.ManualInputEntity;
import com.galsadex.mworkstation.entity.ScanHistoryEntity;
import com.galsadex.mworkstation.entity.PersonalInfo;

/**
 * Holds one DAO per entity, written by hand in greenDAO 3 form.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session config copies; they hold the identity scopes that clear() empties.
     */
    private final DaoConfig emergencyDaoConfig;
    private final DaoConfig sosMsgDaoConfig;
    private final DaoConfig unReadMessagesDaoConfig;
    private final DaoConfig createTypeItemEntityDaoConfig;
    private final DaoConfig manualInputEntityDaoConfig;
    private final DaoConfig scanHistoryEntityDaoConfig;
    private final DaoConfig personalInfoDaoConfig;

    private final EmergencyDao emergencyDao;
    private final SosMsgDao sosMsgDao;
    private final UnReadMessagesDao unReadMessagesDao;
    private final CreateTypeItemEntityDao createTypeItemEntityDao;
    private final ManualInputEntityDao manualInputEntityDao;
    private final ScanHistoryEntityDao scanHistoryEntityDao;
    private final PersonalInfoDao personalInfoDao;

    /**
     * daoConfigMap needs an entry for each of the seven DAO classes that DaoMaster registers; a
     * missing entry makes get return null, and the clone call then throws NullPointerException.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set up on the next line private to this session, so two
        // sessions from one master share no cached entities.
        emergencyDaoConfig = daoConfigMap.get(EmergencyDao.class).clone();
        // For example, with IdentityScopeType.Session, loading the same EMERGENCY row twice
        // through this session returns the same Emergency object; with None, each load returns a
        // new one.
        emergencyDaoConfig.initIdentityScope(type);

        sosMsgDaoConfig = daoConfigMap.get(SosMsgDao.class).clone();
        sosMsgDaoConfig.initIdentityScope(type);

        unReadMessagesDaoConfig = daoConfigMap.get(UnReadMessagesDao.class).clone();
        unReadMessagesDaoConfig.initIdentityScope(type);

        createTypeItemEntityDaoConfig = daoConfigMap.get(CreateTypeItemEntityDao.class).clone();
        createTypeItemEntityDaoConfig.initIdentityScope(type);

        manualInputEntityDaoConfig = daoConfigMap.get(ManualInputEntityDao.class).clone();
        manualInputEntityDaoConfig.initIdentityScope(type);

        scanHistoryEntityDaoConfig = daoConfigMap.get(ScanHistoryEntityDao.class).clone();
        scanHistoryEntityDaoConfig.initIdentityScope(type);

        personalInfoDaoConfig = daoConfigMap.get(PersonalInfoDao.class).clone();
        personalInfoDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config is ready, and each one receives this session as
        // its owner.
        emergencyDao = new EmergencyDao(emergencyDaoConfig, this);
        sosMsgDao = new SosMsgDao(sosMsgDaoConfig, this);
        unReadMessagesDao = new UnReadMessagesDao(unReadMessagesDaoConfig, this);
        createTypeItemEntityDao = new CreateTypeItemEntityDao(createTypeItemEntityDaoConfig, this);
        manualInputEntityDao = new ManualInputEntityDao(manualInputEntityDaoConfig, this);
        scanHistoryEntityDao = new ScanHistoryEntityDao(scanHistoryEntityDaoConfig, this);
        personalInfoDao = new PersonalInfoDao(personalInfoDaoConfig, this);

        // Maps entity classes to DAOs so base-class methods such as insert(entity) can find the
        // DAO from the entity's class.
        registerDao(Emergency.class, emergencyDao);
        registerDao(SosMsg.class, sosMsgDao);
        registerDao(UnReadMessages.class, unReadMessagesDao);
        registerDao(CreateTypeItemEntity.class, createTypeItemEntityDao);
        registerDao(ManualInputEntity.class, manualInputEntityDao);
        registerDao(ScanHistoryEntity.class, scanHistoryEntityDao);
        registerDao(PersonalInfo.class, personalInfoDao);
    }

    public void clear() {
        // Only drops cached entity objects and leaves database rows untouched; after this, later
        // loads build new objects instead of returning ones fetched earlier.
        emergencyDaoConfig.clearIdentityScope();
        sosMsgDaoConfig.clearIdentityScope();
        unReadMessagesDaoConfig.clearIdentityScope();
        createTypeItemEntityDaoConfig.clearIdentityScope();
        manualInputEntityDaoConfig.clearIdentityScope();
        scanHistoryEntityDaoConfig.clearIdentityScope();
        personalInfoDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the same DAO instance every time for this session.
     */
    public EmergencyDao getEmergencyDao() {
        return emergencyDao;
    }

    public SosMsgDao getSosMsgDao() {
        return sosMsgDao;
    }

    public UnReadMessagesDao getUnReadMessagesDao() {
        return unReadMessagesDao;
    }

    public CreateTypeItemEntityDao getCreateTypeItemEntityDao() {
        return createTypeItemEntityDao;
    }

    public ManualInputEntityDao getManualInputEntityDao() {
        return manualInputEntityDao;
    }

    public ScanHistoryEntityDao getScanHistoryEntityDao() {
        return scanHistoryEntityDao;
    }

    public PersonalInfoDao getPersonalInfoDao() {
        return personalInfoDao;
    }
}
