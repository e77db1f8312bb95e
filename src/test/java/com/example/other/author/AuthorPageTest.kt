/*
 * Exercises the girl's profile page (AuthorDetailActivity with its AuthorFragment) against the
 * server. It covers profile fields, gifts, videos, the rank badge, VIP and coin unlocks, follow,
 * messaging, the video call and reports. openAuthor fills the page's arguments and waits for her
 * record, and videos then waits for her video list, which arrives after the record. Coins and VIP
 * are set through AuthorTestSupport. Results are checked in the server's areas (AuthorArea, follow
 * state, reports), in views, and in intents that Robolectric captures instead of launching.
 */
package com.example.other.author

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.config.ApiService
import com.example.config.coin.PayTestSupport
import com.example.config.model.Girl
import com.example.config.model.PlayVideos
import com.example.other.R
import com.example.other.chat.detail.ChatDetailActivity
import com.example.other.newplay.play.PlayActivityNew
import com.example.other.newplay.play.PlayFragment
import com.example.other.newplay.play.PlayItemHolder
import com.example.other.play.PlayVideoNewActivity
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer
import com.umeet.social.live.chat.host.AppHost
import lover.heart.date.sweet.sweetdate.profile.ranking.GirlRankFragment
import lover.heart.date.sweet.sweetdate.profile.ranking.GirlRankTabFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.AuthorArea
import standin.server.FollowState
import standin.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class AuthorPageTest {
    private val host = AppHost()
    /**
     * A getter, so each use fetches the application object at that moment.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = host.stop()

    /** The intent the relation list (and the like lists) build for a girl's page. */
    private fun openAuthor(id: String, name: String): AuthorDetailActivity {
        // The remote config is loaded before the page starts, so the page reads a ready
        // configuration.
        AuthorTestSupport.loadConfig()
        val bundle = Bundle()
        bundle.putString(AuthorFragment.ARG_AUTHOR_ID_KEY, id)
        // The udid is "u-" plus the id. The video call test expects exactly u-g1002 back in the
        // call intent.
        bundle.putString(AuthorFragment.ARG_AUTHOR_UDID_KEY, "u-$id")
        bundle.putString(AuthorFragment.ARG_AUTHOR_AVATAR_KEY, "http://127.0.0.1/img/$id.png")
        bundle.putString(AuthorFragment.ARG_AUTHOR_NAME_KEY, name)
        bundle.putString(AuthorFragment.ARG_AUTHOR_TYPE_KEY, "mock")
        val page = host.start(Intent(app, AuthorDetailActivity::class.java).putExtras(bundle)) as AuthorDetailActivity
        // The location is filled only once her record has been fetched, so a non-empty location
        // marks the page as loaded. The extra second lets the rest settle.
        assertTrue(host.waitUntil { page.text(R.id.location).isNotEmpty() })
        host.run(seconds = 1)
        return page
    }

    /** Her videos' list, once her first page of videos (fetched after her record) is laid out. */
    private fun AuthorDetailActivity.videos(): RecyclerView {
        val list = findViewById<RecyclerView>(R.id.list)
        // Waits for a holder at adapter position 1, so at least two items are laid out before
        // callers click.
        assertTrue(host.waitUntil { list.findViewHolderForAdapterPosition(1) != null })
        return list
    }

    private fun AuthorDetailActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun follows(): Set<String> = synchronized(StandInServer.state) {
        // Returns the ids this device follows on the server, or an empty set if none. The lambda
        // supplies an empty FollowState when the area has none.
        StandInServer.state.areaState("follow") { FollowState() }.follows[AuthorTestSupport.device]?.toSet() ?: emptySet()
    }

    @Test
    fun herPageShowsHerProfileGiftsVideosWhatsappAndLivePreview() {
        val page = openAuthor("g1003", "Maria")
        assertEquals("Maria", page.text(R.id.girl_name))
        assertEquals("Let's talk", page.text(R.id.girl_desc))
        assertEquals("Colombia", page.text(R.id.location))
        assertEquals("70%", page.text(R.id.reply))
        assertEquals("Lv5", page.text(R.id.level))
        assertEquals("80 coins/min", page.text(R.id.coin))
        assertEquals("24", page.text(R.id.age))
        // nothing received yet: the gifts one can send, with their prices
        val gifts = page.findViewById<RecyclerView>(R.id.gift_list)
        // With nothing received, this list offers three sendable gifts. The gift test below sees
        // it drop to a single item once a Rose has arrived.
        assertEquals(3, gifts.adapter!!.itemCount)
        assertEquals(2, page.videos().adapter!!.itemCount)
        // her WhatsApp is locked behind coins; she is live, so her room's preview shows
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.whatapp_need_coin).visibility)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.live_draglayout).visibility)
    }

    @Test
    fun theRankBadgeOpensHerSendersRankingOverHerPage() {
        val page = openAuthor("g1004", "Lina")
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.profile_rank).visibility)
        // The badge click adds GirlRankFragment over the page. Its first GirlRankTabFragment child
        // holds the daily board, and top reads the top_name inside the rank_top1 and rank_top2
        // containers.
        page.findViewById<View>(R.id.profile_rank).performClick()
        host.run(seconds = 1)
        val rank = page.supportFragmentManager.fragments.single { it is GirlRankFragment }
        val daily = rank.childFragmentManager.fragments.first { it is GirlRankTabFragment }.requireView()
        val top = { id: Int -> daily.findViewById<View>(id).findViewById<TextView>(R.id.top_name).text.toString() }
        // today's senders to her, most coins first
        assertTrue(host.waitUntil { top(R.id.rank_top1).isNotEmpty() })
        assertEquals(listOf("Max", "Sam"), listOf(top(R.id.rank_top1), top(R.id.rank_top2)))
        // back: her page again
        page.onBackPressed()
        host.run(seconds = 0)
        // Back removes the rank fragment instead of finishing the activity, and her name is still
        // shown.
        assertTrue(page.supportFragmentManager.fragments.none { it is GirlRankFragment })
        assertEquals("Lina", page.text(R.id.girl_name))
    }

    @Test
    fun withoutVipHerIntroPlaysAndHerOtherVideosStayLocked() {
        val page = openAuthor("g1002", "Anna")
        page.videos().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The click only records an intent. host.start launches that recorded intent so the player
        // actually runs.
        val player = host.start(shadowOf(app).nextStartedActivity)
        host.run(seconds = 1)
        val pages = player.findViewById<RecyclerView>(R.id.list)
        val intro = pages.findViewHolderForAdapterPosition(0) as PlayItemHolder
        // Position 0 plays with no lock and no popup, while position 1 shows its lock after
        // scrolling. So without VIP only that first video is free.
        assertEquals(View.GONE, intro.lock.visibility)
        assertEquals(GSYBaseVideoPlayer.CURRENT_STATE_PLAYING, intro.player.currentState)
        assertNull(PayTestSupport.popup())
        pages.scrollToPosition(1)
        host.run(seconds = 1)
        val next = pages.findViewHolderForAdapterPosition(1) as PlayItemHolder
        assertEquals(View.VISIBLE, next.lock.visibility)
    }

    @Test
    fun anUnknownAgeShowsAsTwentyOneToThirty() {
        val page = openAuthor("g1004", "Lina")
        // The exact number is not fixed, so only the range 21..30 is asserted.
        assertTrue(page.text(R.id.age).toInt() in 21..30)
    }

    @Test
    fun aMeetGirlsPageShowsHerRecordAndAMessageFromItReachesHer() {
        val page = openAuthor("m2002", "Chloe")
        assertEquals("Chloe likes to chat", page.text(R.id.girl_desc))
        assertEquals("Brazil", page.text(R.id.location))
        assertEquals("50 coins/min", page.text(R.id.coin))
        // The message is sent from the chat this page opens, then the server's history for m2002
        // is polled until an item contains the text.
        page.findViewById<View>(R.id.message).performClick()
        val chat = host.start(shadowOf(app).nextStartedActivity)
        host.run(seconds = 1)
        chat.findViewById<EditText>(R.id.edit_msg).setText("hi Chloe")
        chat.findViewById<View>(R.id.send).performClick()
        assertTrue(host.waitUntil {
            ApiService.getApi().getHistory(0, 100, 0, 0, "m2002").blockingFirst().itemList.any { it.content.contains("hi Chloe") }
        })
    }

    @Test
    fun followKeepsHerOnTheServerAndInTheILikeListAndFollowedUnfollows() {
        var page = openAuthor("g1002", "Anna")
        // The like button's text reflects the follow state. After the click it reads Followed, and
        // both the server's follows and getLikeList hold only g1002.
        assertEquals("Follow", page.text(R.id.like))
        page.findViewById<View>(R.id.like).performClick()
        assertTrue(host.waitUntil { "Followed" == page.text(R.id.like) })
        assertEquals(setOf("g1002"), follows())
        val liked = ApiService.getApi().getLikeList(0, 10).blockingFirst().itemList
        assertEquals(listOf("g1002"), liked.map { it.authorId })

        page.finish()
        // Reopening the page reads the state back as Followed. A second click unfollows and
        // empties the server set.
        page = openAuthor("g1002", "Anna")
        assertEquals("Followed", page.text(R.id.like))
        page.findViewById<View>(R.id.like).performClick()
        assertTrue(host.waitUntil { "Follow" == page.text(R.id.like) })
        assertTrue(follows().isEmpty())
    }

    @Test
    fun messageOpensTheConversationAndVideoCallTheCallScreen() {
        val page = openAuthor("g1002", "Anna")
        page.findViewById<View>(R.id.message).performClick()
        // These clicks start nothing. nextStartedActivity pops each recorded intent so its extras
        // can be checked: the chat gets id, nickname and gender, and the call gets the Girl, -1 as
        // info, the id and the u-g1002 udid.
        val chat = shadowOf(app).nextStartedActivity
        assertEquals(ChatDetailActivity::class.java.name, chat.component!!.className)
        assertEquals("g1002", chat.getStringExtra(ChatDetailActivity.getIdKey()))
        assertEquals("Anna", chat.getStringExtra(ChatDetailActivity.getNicknameKey()))
        assertEquals("female", chat.getStringExtra(ChatDetailActivity.getGenderKey()))

        page.findViewById<View>(R.id.video_call).performClick()
        val call = shadowOf(app).nextStartedActivity
        assertEquals(PlayVideoNewActivity::class.java.name, call.component!!.className)
        assertEquals("g1002", (call.getSerializableExtra(PlayVideoNewActivity.ARG_EXTRA_DATA) as Girl).authorId)
        assertEquals(-1, call.getIntExtra(PlayVideoNewActivity.ARG_EXTRA_INFO, 0))
        assertEquals("g1002", call.getStringExtra(PlayVideoNewActivity.AUTHOR_ID_STR))
        assertEquals("u-g1002", call.getStringExtra(PlayVideoNewActivity.AUTHOR_UDID))
    }

    /**
     * Opens the gift panel popup and clicks the gift at index. The grid is measured and laid out
     * at 1080x600 by hand so that findViewHolderForAdapterPosition finds bound holders in it.
     */
    private fun sendGift(page: AuthorDetailActivity, index: Int) {
        page.findViewById<View>(R.id.send_gift).performClick()
        host.run(seconds = 0)
        val panel = PayTestSupport.popup()!!.contentView
        val grid = panel.findViewById<RecyclerView>(R.id.gift_list)
        grid.measure(0, 0); grid.layout(0, 0, 1080, 600)
        grid.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
    }

    @Test
    fun aGiftSentWithEnoughCoinsCostsItsPriceAndShowsAmongHerGifts() {
        val page = openAuthor("g1002", "Anna")
        AuthorTestSupport.giveCoins(100)
        sendGift(page, 0)
        // Gift 0 is Rose. With 100 coins the server records one Rose and leaves 90, so it cost 10,
        // and her gift list on the page shrinks to that one entry.
        assertTrue(host.waitUntil { AuthorArea.giftsOf("g1002")["Rose"] == 1 })
        assertEquals(90, AuthorTestSupport.serverCoins())
        assertTrue(host.waitUntil {
            page.findViewById<RecyclerView>(R.id.gift_list).adapter!!.itemCount == 1
        })
    }

    @Test
    fun aGiftCostingMoreThanTheCoinsOpensTheCoinSheetAndSendsNothing() {
        val page = openAuthor("g1002", "Anna")
        AuthorTestSupport.giveCoins(50)
        // Gift 1 costs more than the 50 coins given. The sheet shows instead of the gift being
        // sent, and afterwards no gift is stored and the coins stay at 50.
        sendGift(page, 1)
        host.run(seconds = 1)
        // the sheet lists the coin SKUs; its button buys one (billing ends unpaid here) and leaves the page open
        val sheet = PayTestSupport.popup()!!.contentView
        assertEquals(4, sheet.findViewById<RecyclerView>(R.id.list).adapter!!.itemCount)
        sheet.findViewById<View>(R.id.ok).performClick()
        host.run(seconds = 1)
        assertFalse(page.isFinishing)
        assertTrue(AuthorArea.giftsOf("g1002").isEmpty())
        assertEquals(50, AuthorTestSupport.serverCoins())
    }

    @Test
    fun aVipUserUnlocksHerVideosAndOpensOneInThePlayer() {
        AuthorTestSupport.loadConfig()
        // VIP is set on both server and app before the page opens. Tapping a video then makes the
        // server record an unlock for g1002, and the presenter's girl turns unlocked.
        AuthorTestSupport.makeVip()
        val page = openAuthor("g1002", "Anna")
        val list = page.videos()
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(host.waitUntil { "g1002" in AuthorArea.unlocksOf(AuthorTestSupport.device) })
        val fragment = page.supportFragmentManager.fragments.first { it is AuthorFragment } as AuthorFragment
        assertTrue(host.waitUntil { fragment.presenter.girl?.locked == false })
        host.run(seconds = 2)
        // With her unlocked, tapping position 2 opens PlayActivityNew with all 3 videos, position
        // 2 and locked set to false.
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val player = shadowOf(app).nextStartedActivity
        assertEquals(PlayActivityNew::class.java.name, player.component!!.className)
        assertEquals(3, (player.getSerializableExtra(PlayFragment.ARG_PARAM_LIST) as PlayVideos).videos!!.size)
        assertEquals("g1002", (player.getSerializableExtra(PlayFragment.ARG_DATA) as Girl).authorId)
        assertEquals(2, player.getIntExtra(PlayFragment.ARG_POSITION, -1))
        assertFalse(player.getBooleanExtra(PlayFragment.ARG_LOCKED, true))
    }

    @Test
    fun anUnlockWithCoinsTakesTheCoinsOnce() {
        val page = openAuthor("g1002", "Anna")
        AuthorTestSupport.giveCoins(250)
        val fragment = page.supportFragmentManager.fragments.first { it is AuthorFragment } as AuthorFragment
        // The presenter is called directly twice. Starting from 250 coins the balance ends at 150,
        // so the second call, made after the unlock is on the server, takes nothing.
        fragment.presenter.unlockAuthorWithCoins("g1002")
        assertTrue(host.waitUntil { "g1002" in AuthorArea.unlocksOf(AuthorTestSupport.device) })
        fragment.presenter.unlockAuthorWithCoins("g1002")
        host.run(seconds = 1)
        assertEquals(150, AuthorTestSupport.serverCoins())
    }

    @Test
    fun aLockedVideoIsUnlockedWithCoinsFromTheBuySheetAndTheServerTakesThePriceOnce() {
        val page = openAuthor("g1002", "Anna")
        AuthorTestSupport.giveCoins(250)
        val list = page.videos()
        // Tapping locked video 1 with 250 coins brings up the unlock prompt, which
        // unlockAllWithCoins works through. 100 coins are taken and that holder's lock hides.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        host.run(seconds = 0)
        AuthorTestSupport.unlockAllWithCoins(host, "g1002")
        host.run(seconds = 1)
        assertEquals(150, AuthorTestSupport.serverCoins())
        assertEquals(View.GONE, (list.findViewHolderForAdapterPosition(1) as AuthorAdapter.VideoHolder).lock.visibility)
    }

    @Test
    fun aReportReachesTheServer() {
        val page = openAuthor("g1004", "Lina")
        page.findViewById<View>(R.id.report).performClick()
        host.run(seconds = 0)
        // The dialog is found by its tag. After choosing fake and typing a message, the server
        // stores a user report for udid g1004 with reason fake and the typed msg.
        val dialog = page.supportFragmentManager.findFragmentByTag("ReportDialog")!!.requireView()
        dialog.findViewById<RadioButton>(R.id.fake).performClick()
        dialog.findViewById<EditText>(R.id.edit_msg).setText("not her photos")
        dialog.findViewById<View>(R.id.report).performClick()
        assertTrue(host.waitUntil { StandInServer.state.reports.any { it.kind == "user" && it.fields["udid"] == "g1004" } })
        val report = StandInServer.state.reports.last { it.kind == "user" }
        assertEquals("fake", report.fields["reason"])
        assertEquals("not her photos", report.fields["msg"])
    }
}
