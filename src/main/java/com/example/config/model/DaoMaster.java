package com.example.config.model;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Knows every table of the app's database (schema version 1) and makes DaoSessions on it.
 */
public class DaoMaster extends AbstractDaoMaster {

    /** Raise it when a table changes; DevOpenHelper then drops and re-creates every table. */
    public static final int SCHEMA_VERSION = 1;

    /** Creates all tables. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        ChatItemDao.createTable(db, ifNotExists);
        ChatContentModelDao.createTable(db, ifNotExists);
        AuthorCacheDao.createTable(db, ifNotExists);
        PurchaseRecordDao.createTable(db, ifNotExists);
        UserChatInfoDao.createTable(db, ifNotExists);
        TranslateCacheModelDao.createTable(db, ifNotExists);
    }

    /** Drops all tables. */
    public static void dropAllTables(Database db, boolean ifExists) {
        ChatItemDao.dropTable(db, ifExists);
        ChatContentModelDao.dropTable(db, ifExists);
        AuthorCacheDao.dropTable(db, ifExists);
        PurchaseRecordDao.dropTable(db, ifExists);
        UserChatInfoDao.dropTable(db, ifExists);
        TranslateCacheModelDao.dropTable(db, ifExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration reads the DAO's TABLENAME and Properties by reflection.
        registerDaoClass(ChatItemDao.class);
        registerDaoClass(ChatContentModelDao.class);
        registerDaoClass(AuthorCacheDao.class);
        registerDaoClass(PurchaseRecordDao.class);
        registerDaoClass(UserChatInfoDao.class);
        registerDaoClass(TranslateCacheModelDao.class);
    }

    /** A session whose DAOs cache loaded entities by key. */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates all tables when the database file is new.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }
    }

    /**
     * On a schema upgrade, drops all tables and creates them again, so every stored row is lost.
     * That is acceptable here because each table is a cache of what the server holds.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
