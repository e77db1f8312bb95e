package com.example.config.model.util;

import com.example.config.App2;
import com.example.config.model.DaoMaster;
import com.example.config.model.DaoSession;

/**
 * Opens the app's database once and hands out its one DaoSession. The first getInstance() call
 * opens it, so App2.AppContext must be initialised by then.
 */
public class GreenDaoManager {

    /** The SQLite file under the app's databases directory. */
    private static final String DB_NAME = "umeet.db";

    private static volatile GreenDaoManager instance;

    private final DaoSession mDaoSession;

    private GreenDaoManager() {
        DaoMaster.DevOpenHelper helper =
                new DaoMaster.DevOpenHelper(App2.AppContext.INSTANCE.getContext(), DB_NAME);
        DaoMaster daoMaster = new DaoMaster(helper.getWritableDb());
        mDaoSession = daoMaster.newSession();
    }

    /** Callers on any thread get the same instance; the database is opened only once. */
    public static GreenDaoManager getInstance() {
        if (instance == null) {
            synchronized (GreenDaoManager.class) {
                if (instance == null) {
                    instance = new GreenDaoManager();
                }
            }
        }
        return instance;
    }

    public DaoSession getmDaoSession() {
        return mDaoSession;
    }
}
