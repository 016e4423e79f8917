/*
 * Builds one set of DAO instances for a database. Each DAO is built from its own copy of the
 * DaoConfig that DaoMaster registered, and each copy gets an identity scope of the requested type.
 * The constructor prepares the configs before building the DAOs from them, then registers each DAO
 * under its entity class. clear empties all four identity caches at once.
 */
package com.robot.td.minirobot.model.db.auto;

import com.robot.td.minirobot.model.db.bean.CHAIBean;
import com.robot.td.minirobot.model.db.bean.DeviceConnectBean;
import com.robot.td.minirobot.model.db.bean.ModeBean;
import com.robot.td.minirobot.model.db.bean.ShortcutBean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/** Session holding one DAO per entity, all sharing one identity scope type. */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig shortcutBeanDaoConfig;
    private final DaoConfig modeBeanDaoConfig;
    private final DaoConfig deviceConnectBeanDaoConfig;
    private final DaoConfig chaiBeanDaoConfig;

    private final ShortcutBeanDao shortcutBeanDao;
    private final ModeBeanDao modeBeanDao;
    private final DeviceConnectBeanDao deviceConnectBeanDao;
    private final CHAIBeanDao chaiBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity cache apart from other sessions built from the
        // same map. If a DAO class is missing from the map, get returns null and clone throws.
        shortcutBeanDaoConfig = daoConfigMap.get(ShortcutBeanDao.class).clone();
        shortcutBeanDaoConfig.initIdentityScope(type);

        modeBeanDaoConfig = daoConfigMap.get(ModeBeanDao.class).clone();
        modeBeanDaoConfig.initIdentityScope(type);

        deviceConnectBeanDaoConfig = daoConfigMap.get(DeviceConnectBeanDao.class).clone();
        deviceConnectBeanDaoConfig.initIdentityScope(type);

        chaiBeanDaoConfig = daoConfigMap.get(CHAIBeanDao.class).clone();
        chaiBeanDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its identity scope, because each DAO
        // takes its config at construction.
        shortcutBeanDao = new ShortcutBeanDao(shortcutBeanDaoConfig, this);
        modeBeanDao = new ModeBeanDao(modeBeanDaoConfig, this);
        deviceConnectBeanDao = new DeviceConnectBeanDao(deviceConnectBeanDaoConfig, this);
        chaiBeanDao = new CHAIBeanDao(chaiBeanDaoConfig, this);

        // Mapping each entity class to its DAO lets session-level calls that receive only an
        // entity pick the matching DAO.
        registerDao(ShortcutBean.class, shortcutBeanDao);
        registerDao(ModeBean.class, modeBeanDao);
        registerDao(DeviceConnectBean.class, deviceConnectBeanDao);
        registerDao(CHAIBean.class, chaiBeanDao);
    }

    public void clear() {
        // After clearing, later loads build fresh objects from the database instead of returning
        // cached ones.
        shortcutBeanDaoConfig.clearIdentityScope();
        modeBeanDaoConfig.clearIdentityScope();
        deviceConnectBeanDaoConfig.clearIdentityScope();
        chaiBeanDaoConfig.clearIdentityScope();
    }

    public ShortcutBeanDao getShortcutBeanDao() {
        return shortcutBeanDao;
    }

    public ModeBeanDao getModeBeanDao() {
        return modeBeanDao;
    }

    public DeviceConnectBeanDao getDeviceConnectBeanDao() {
        return deviceConnectBeanDao;
    }

    public CHAIBeanDao getChaiBeanDao() {
        return chaiBeanDao;
    }
}
