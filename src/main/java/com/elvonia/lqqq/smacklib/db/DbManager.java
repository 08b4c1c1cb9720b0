package com.elvonia.lqqq.smacklib.db;

import android.content.Context;

import com.elvonia.lqqq.smacklib.dao.DaoMaster;
import com.elvonia.lqqq.smacklib.dao.DaoSession;
import com.elvonia.lqqq.smacklib.dao.DrugDao;
import com.elvonia.lqqq.smacklib.dao.MessageBeanDao;
import com.elvonia.lqqq.smacklib.dao.TimeStatusDao;

/**
 * Holds the one greenDAO session of the app's database. init(Context) must run first (in the
 * Application's onCreate); getInstance then hands out the DAOs.
 */
public class DbManager {
    private static final String DB_NAME = "smacklib.db";
    private static DbManager instance;

    private final Context appContext;
    private final DaoSession daoSession;

    private DbManager(Context appContext) {
        this.appContext = appContext;
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(appContext, DB_NAME);
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    /**
     * Opens (creating when needed) the database of the context's application. Later calls from
     * the same application keep the first session.
     */
    public static synchronized void init(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new DbManager(appContext);
        }
    }

    public static synchronized DbManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("DbManager.init(Context) has not been called");
        }
        return instance;
    }

    public DrugDao getDrugDao() {
        return daoSession.getDrugDao();
    }

    public TimeStatusDao getTimeStatusDao() {
        return daoSession.getTimeStatusDao();
    }

    public MessageBeanDao getMessageBeanDao() {
        return daoSession.getMessageBeanDao();
    }
}
