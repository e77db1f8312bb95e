/*
 * Uses FollowModule to follow two authors, then unfollow one, and reads what StandInServer's
 * follow area holds for this device after each step. The updates reach the server asynchronously,
 * so each check polls until the held set matches.
 */
package com.example.config.follow

import android.app.Activity
import android.content.Intent
import com.example.config.DeviceId
import com.umeet.social.live.chat.host.AppHost
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.server.FollowState
import standin.server.StandInServer

/** Following a girl from her page and taking it back, as the server keeps it. */
@RunWith(RobolectricTestRunner::class)
class FollowModuleTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    /**
     * The state is read under its lock. A device with no entry counts as following no one.
     */
    private fun follows(): Set<String> = synchronized(StandInServer.state) {
        StandInServer.state.areaState("follow") { FollowState() }.follows[DeviceId.deviceId]?.toSet() ?: emptySet()
    }

    @Test
    fun followThenUnfollowChangesWhatTheServerHolds() {
        // A plain activity is started on the host before the module is used.
        host.start(Intent(RuntimeEnvironment.getApplication(), Activity::class.java))
        val module = FollowModule("author")
        module.updateFollow(FollowModule.FollowType.FOLLOW, "g1002")
        module.updateFollow(FollowModule.FollowType.FOLLOW, "g1003")
        assertTrue(host.waitUntil { follows() == setOf("g1002", "g1003") })

        module.updateFollow(FollowModule.FollowType.UNFOLLOW, "g1002")
        assertTrue(host.waitUntil { follows() == setOf("g1003") })
        // The module is disposed only after the last check has passed.
        module.dispose()
    }
}
