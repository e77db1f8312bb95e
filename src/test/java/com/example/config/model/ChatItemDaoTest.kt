/*
 * Inserts a content model and a chat item linked to it through the greenDAO session. It then
 * clears both DAOs' identity caches and reads the item back twice. A plain query by author id
 * checks every stored column, and queryDeep, which also loads the linked content model, checks
 * that model's fields.
 */
package com.example.config.model

import com.example.config.model.util.GreenDaoManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A chat item and its content model go into SQLite and come back by a plain and a deep query. */
@RunWith(RobolectricTestRunner::class)
class ChatItemDaoTest {
    @Test
    fun itemAndContentModelComeBackFromTheDatabase() {
        val session = GreenDaoManager.getInstance().getmDaoSession()
        val dao = session.chatItemDao

        val model = ChatContentModel().apply {
            type = "image"
            text = "hello"
            imageUrl = "http://127.0.0.1/a.png"
            coins = 30
        }
        // The model is inserted first, so it has an id when the item links to it. The contentId
        // check below relies on that id.
        session.chatContentModelDao.insert(model)
        val item = ChatItem().apply {
            chatId = 7
            index = 3L
            fromId = "42"
            toId = "me"
            dbAuthorId = "42"
            msgType = "image"
            content = "{\"type\":\"image\"}"
            sendTime = 1_700_000_000_000L
            read = true
            contentModel = model
        }
        dao.insert(item)
        // Forget the cached objects, so the queries below build new ones from the rows.
        dao.detachAll()
        session.chatContentModelDao.detachAll()

        val plain = dao.queryBuilder().where(ChatItemDao.Properties.DbAuthorId.eq("42")).list()
        assertEquals(1, plain.size)
        val found = plain[0]
        // A different instance shows the item was read from SQLite.
        assertNotSame(item, found)
        assertEquals(item.id, found.id)
        assertEquals(model.id, found.contentId)
        assertEquals(7, found.chatId)
        assertEquals(3L, found.index)
        assertEquals("42", found.fromId)
        assertEquals("me", found.toId)
        assertEquals("image", found.msgType)
        assertEquals("{\"type\":\"image\"}", found.content)
        assertEquals(1_700_000_000_000L, found.sendTime)
        assertTrue(found.read)

        // The raw clause names the item's columns with the alias T.
        val deep = dao.queryDeep("WHERE T.\"DB_AUTHOR_ID\"=?", "42")
        assertEquals(1, deep.size)
        val joined = deep[0].contentModel
        assertEquals(model.id, joined.id)
        assertEquals("image", joined.type)
        assertEquals("hello", joined.text)
        assertEquals("http://127.0.0.1/a.png", joined.imageUrl)
        assertEquals(30, joined.coins)
    }
}
