/*
 * Makes one unit of work on the smacklib database. For each DAO, the constructor copies the
 * master's config, gives the copy its own identity cache of the requested scope, builds the DAO on
 * it and registers the DAO by entity class. This lets the session's generic calls resolve an
 * entity to its DAO. clear() empties those caches.
 */
package com.elvonia.lqqq.smacklib.dao;

import com.elvonia.lqqq.smacklib.bean.Drug;
import com.elvonia.lqqq.smacklib.bean.MessageBean;
import com.elvonia.lqqq.smacklib.bean.TimeStatus;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO session of the smacklib database: one DAO per table (DRUG, TIME_STATUS, MESSAGE_BEAN),
 * sharing one identity scope per DAO.
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig drugDaoConfig;
    private final DaoConfig timeStatusDaoConfig;
    private final DaoConfig messageBeanDaoConfig;

    private final DrugDao drugDao;
    private final TimeStatusDao timeStatusDao;
    private final MessageBeanDao messageBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone keeps this session's identity cache apart from other sessions built from the
        // same map. If a DAO class were missing from the map, get would return null and clone
        // would throw.
        drugDaoConfig = daoConfigMap.get(DrugDao.class).clone();
        drugDaoConfig.initIdentityScope(type);

        timeStatusDaoConfig = daoConfigMap.get(TimeStatusDao.class).clone();
        timeStatusDaoConfig.initIdentityScope(type);

        messageBeanDaoConfig = daoConfigMap.get(MessageBeanDao.class).clone();
        messageBeanDaoConfig.initIdentityScope(type);

        drugDao = new DrugDao(drugDaoConfig, this);
        timeStatusDao = new TimeStatusDao(timeStatusDaoConfig, this);
        messageBeanDao = new MessageBeanDao(messageBeanDaoConfig, this);

        // Lets the session's generic entity calls find the DAO for an entity's class.
        registerDao(Drug.class, drugDao);
        registerDao(TimeStatus.class, timeStatusDao);
        registerDao(MessageBean.class, messageBeanDao);
    }

    /**
     * Drops cached entities, so the next load reads rows from the database again instead of
     * returning objects held from earlier loads.
     */
    public void clear() {
        drugDaoConfig.clearIdentityScope();
        timeStatusDaoConfig.clearIdentityScope();
        messageBeanDaoConfig.clearIdentityScope();
    }

    public DrugDao getDrugDao() {
        return drugDao;
    }

    public TimeStatusDao getTimeStatusDao() {
        return timeStatusDao;
    }

    public MessageBeanDao getMessageBeanDao() {
        return messageBeanDao;
    }

}
