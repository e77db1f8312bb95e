package com.example.cache

import com.example.config.model.AuthorCacheDao
import com.example.config.model.util.GreenDaoManager

/** Avatars of the girls the app has seen, from the AUTHOR_CACHE table. */
class UserCache private constructor() {

    /** The stored avatar URL of [authorId] (else of [userId]), "" when none is stored. */
    fun getAvatar(authorId: String?, userId: String?): String {
        val dao = GreenDaoManager.getInstance().getmDaoSession().authorCacheDao
        for (id in listOf(authorId, userId)) {
            if (id.isNullOrEmpty()) continue
            val row = dao.queryBuilder().where(AuthorCacheDao.Properties.AuthorId.eq(id)).limit(1).list().firstOrNull()
            if (!row?.url.isNullOrEmpty()) return row!!.url
        }
        return ""
    }

    companion object {
        val instance = UserCache()
    }
}
