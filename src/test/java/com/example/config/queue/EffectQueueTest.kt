package com.example.config.queue

import android.app.Activity
import android.content.Intent
import com.bumptech.glide.Glide
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.umeet.social.live.chat.host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import standin.server.StandInServer
import standin.server.StoredFile
import java.io.File

/** Enter-room effects in a live room: users who come in while one plays wait their turn. */
@RunWith(RobolectricTestRunner::class)
class EffectQueueTest {
    private val host = AppHost()

    @After
    fun tearDown() {
        EffectQueue.clearQueue()
        Glide.tearDown()
        host.stop()
    }

    /** The name on the effect the view shows now (the movie's "nick_name" text). */
    private fun shownName(view: SVGAImageView): String? =
        (view.drawable as? SVGADrawable)?.dynamicItem?.dynamicStaticLayoutText?.get("nick_name")?.text?.toString()
            ?.removePrefix("SuperPaidUser\t")?.substringBefore(" ")

    @Test
    fun queuedEffectsPlayOneAfterAnotherAndAtMostThreeWait() {
        val png = File("src/main/res/drawable/default_icon.png").readBytes()
        synchronized(StandInServer.state) { StandInServer.state.files["u.png"] = StoredFile("u.png", "image/png", png) }
        val avatar = "http://127.0.0.1:${host.port}/buggyjs/files/u.png"
        val activity = host.start(Intent(RuntimeEnvironment.getApplication(), Activity::class.java))
        val view = SVGAImageView(activity)
        activity.setContentView(view)
        val played = ArrayList<String>()
        fun note() = shownName(view)?.let { if (played.lastOrNull() != it) played.add(it) }

        EffectQueue.enqueue(EffectQueue.EffectType.ENTER_ROOM, "Ann", avatar, view, true)
        assertTrue(host.waitUntil { note(); view.isAnimating })
        // four more come in while Ann's plays: three wait, the fourth is dropped; a user who is
        // not a super user gets none
        for (name in listOf("Bob", "Cid", "Dee", "Eve")) EffectQueue.enqueue(EffectQueue.EffectType.ENTER_ROOM, name, avatar, view, true)
        EffectQueue.enqueue(EffectQueue.EffectType.ENTER_ROOM, "Fay", avatar, view, false)
        assertEquals(3, EffectQueue.queue.size)

        assertTrue(host.waitUntil(15) { note(); played.size == 4 && !view.isAnimating })
        assertEquals(listOf("Ann", "Bob", "Cid", "Dee"), played)
    }
}
