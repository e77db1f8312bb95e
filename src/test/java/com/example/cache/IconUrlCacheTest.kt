/*
 * Feeds IconUrlCache.loadIcon a girl's avatar list and watches which files StandInServer was asked
 * for, what it reported, and what AuthorCacheDao holds for her afterwards. Only files put into
 * StandInServer.state.files can load, so in the first test every avatar fails, while in the second
 * only b2 succeeds. Glide is torn down after each test, together with the host.
 */
package com.example.cache

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.config.App2
import com.example.config.model.AuthorCache
import com.example.config.model.AuthorCacheDao
import com.example.config.model.Girl.AvatarBean
import com.example.config.model.util.GreenDaoManager
import com.umeet.social.live.chat.host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.server.StandInServer
import standin.server.StoredFile
import java.io.File

/** A girl's avatar as her list and card load it: a failed picture moves on to her next one. */
@RunWith(RobolectricTestRunner::class)
class IconUrlCacheTest {
    private val host = AppHost()
    private val dao: AuthorCacheDao get() = GreenDaoManager.getInstance().getmDaoSession().authorCacheDao

    @After
    fun tearDown() {
        Glide.tearDown()
        host.stop()
    }

    /**
     * Points each avatar at the host's local port, so every fetch goes through StandInServer and
     * shows up in seenRequests.
     */
    private fun url(name: String) = "http://127.0.0.1:${host.port}/buggyjs/files/$name"

    private fun rowOf(authorId: String): AuthorCache? =
        dao.queryBuilder().where(AuthorCacheDao.Properties.AuthorId.eq(authorId)).build().list().firstOrNull()

    /**
     * Gives the position of the first request for the file, or -1 if it was never asked for, so
     * the tests can compare both fetch order and absence.
     */
    private fun fetched(name: String) = StandInServer.seenRequests().indexOfFirst { it.path.endsWith("/files/$name") }

    /**
     * The ImageView belongs to a started Activity, so Glide has a live lifecycle to load into;
     * avatars[0] is passed as the first URL to try.
     */
    private fun load(authorId: String, avatars: List<String>) {
        val view = ImageView(host.start(Intent(App2.AppContext.getContext(), Activity::class.java)))
        IconUrlCache.instance.loadIcon(
            avatars[0], authorId, ArrayList(avatars.map { AvatarBean(it) }), view,
            RequestOptions().override(48, 48), DrawableTransitionOptions.withCrossFade()
        )
    }

    @Test
    fun everyAvatarIsTriedInTurnAndTheRowGoesWhenAllFail() {
        // The cached row points at a1, so removing it proves that a failure of every avatar
        // deletes the row instead of keeping a dead URL.
        dao.insertOrReplace(AuthorCache(null, "1001", url("a1.png"), System.currentTimeMillis(), null))
        load("1001", listOf(url("a1.png"), url("a2.png"), url("a3.png")))

        assertTrue(host.waitUntil(10) { rowOf("1001") == null })
        // The range 0 until fetched(a2) checks two things: that a1 was fetched at all and that it
        // was fetched before a2.
        assertTrue(fetched("a1.png") in 0 until fetched("a2.png"))
        assertTrue(fetched("a2.png") < fetched("a3.png"))
        // the pictures that failed before another was tried were reported with the girl's id
        assertTrue(host.waitUntil {
            val reported = synchronized(StandInServer.state) {
                StandInServer.state.reports.filter { it.kind == "image" && it.fields["authorId"] == "1001" }.map { it.fields["url"] }
            }
            reported.containsAll(listOf(url("a1.png"), url("a2.png")))
        })
    }

    @Test
    fun aFailedAvatarMovesToHerNextOneWhichIsKept() {
        val png = File("src/main/res/drawable/default_icon.png").readBytes()
        synchronized(StandInServer.state) { StandInServer.state.files["b2.png"] = StoredFile("b2.png", "image/png", png) }
        // b2 is the only one the server can serve: b1 fails, b2 loads and becomes the row's URL,
        // and b3 is never requested.
        load("1002", listOf(url("b1.png"), url("b2.png"), url("b3.png")))

        assertTrue(host.waitUntil(10) { rowOf("1002")?.url == url("b2.png") })
        assertTrue(fetched("b1.png") >= 0)
        assertEquals(-1, fetched("b3.png"))
    }
}
