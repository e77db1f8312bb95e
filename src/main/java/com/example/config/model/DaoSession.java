/*
 * Builds the per-table DAOs of one session from the configs DaoMaster registered and hands them
 * out through getters. For each table the constructor clones the registered config, sets up its
 * identity scope and makes the DAO on that config. It then registers the DAO under its entity
 * class so the base session's generic calls can find it. Every DAO works on the one database
 * handle given to the constructor.
 */
package com.example.config.model;

import java.util.Map;

import com.example.config.model.translate.TranslateCacheModel;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Holds one DAO per table, all on the same database. Made by DaoMaster.newSession; the app's one
 * session comes from GreenDaoManager.getInstance().getmDaoSession().
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Built once in the constructor and never replaced, so every getter returns the same DAO for
     * the whole life of the session.
     */
    private final ChatItemDao chatItemDao;
    private final ChatContentModelDao chatContentModelDao;
    private final AuthorCacheDao authorCacheDao;
    private final PurchaseRecordDao purchaseRecordDao;
    private final UserChatInfoDao userChatInfoDao;
    private final TranslateCacheModelDao translateCacheModelDao;

    /**
     * Each DAO gets its own copy of the master's config, so the identity scope (the cache of
     * loaded entities by key) belongs to this session.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // Stores the database handle in the base session before any DAO is built on it.
        super(db);

        // Each lookup relies on DaoMaster having registered that DAO class; a class missing from
        // its constructor would make get return null and the clone call throw a
        // NullPointerException.
        DaoConfig chatItemDaoConfig = daoConfigMap.get(ChatItemDao.class).clone();
        // With IdentityScopeType.Session, loads of the same key return the cached object; with
        // None, each load makes a new one.
        chatItemDaoConfig.initIdentityScope(type);

        DaoConfig chatContentModelDaoConfig = daoConfigMap.get(ChatContentModelDao.class).clone();
        chatContentModelDaoConfig.initIdentityScope(type);

        DaoConfig authorCacheDaoConfig = daoConfigMap.get(AuthorCacheDao.class).clone();
        authorCacheDaoConfig.initIdentityScope(type);

        DaoConfig purchaseRecordDaoConfig = daoConfigMap.get(PurchaseRecordDao.class).clone();
        purchaseRecordDaoConfig.initIdentityScope(type);

        DaoConfig userChatInfoDaoConfig = daoConfigMap.get(UserChatInfoDao.class).clone();
        userChatInfoDaoConfig.initIdentityScope(type);

        DaoConfig translateCacheModelDaoConfig = daoConfigMap.get(TranslateCacheModelDao.class).clone();
        translateCacheModelDaoConfig.initIdentityScope(type);

        // The DAOs are made only after all configs are ready; passing this gives each DAO its
        // owning session.
        chatItemDao = new ChatItemDao(chatItemDaoConfig, this);
        chatContentModelDao = new ChatContentModelDao(chatContentModelDaoConfig, this);
        authorCacheDao = new AuthorCacheDao(authorCacheDaoConfig, this);
        purchaseRecordDao = new PurchaseRecordDao(purchaseRecordDaoConfig, this);
        userChatInfoDao = new UserChatInfoDao(userChatInfoDaoConfig, this);
        translateCacheModelDao = new TranslateCacheModelDao(translateCacheModelDaoConfig, this);

        // Lets the session-level calls (insert, load, queryBuilder by entity class) find the DAO.
        registerDao(ChatItem.class, chatItemDao);
        registerDao(ChatContentModel.class, chatContentModelDao);
        registerDao(AuthorCache.class, authorCacheDao);
        registerDao(PurchaseRecord.class, purchaseRecordDao);
        registerDao(UserChatInfo.class, userChatInfoDao);
        registerDao(TranslateCacheModel.class, translateCacheModelDao);
    }

    public ChatItemDao getChatItemDao() {
        return chatItemDao;
    }

    public ChatContentModelDao getChatContentModelDao() {
        return chatContentModelDao;
    }

    public AuthorCacheDao getAuthorCacheDao() {
        return authorCacheDao;
    }

    public PurchaseRecordDao getPurchaseRecordDao() {
        return purchaseRecordDao;
    }

    public UserChatInfoDao getUserChatInfoDao() {
        return userChatInfoDao;
    }

    public TranslateCacheModelDao getTranslateCacheModelDao() {
        return translateCacheModelDao;
    }

}
