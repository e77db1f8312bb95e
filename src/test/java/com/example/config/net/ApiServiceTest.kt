/*
 * Calls ApiService against a StandInServer started on a free port for each test. The server's base
 * URL is written into preferences before any call. The tests check four things: config comes from
 * the server's seed, a profile write is held by the server, a wrong password is answered with a
 * code, and both GET and POST requests carry the common query fields and an MD5 checksum. The
 * checksum covers the method, path, device, bundle, version, locale and timestamp, plus a salt
 * that differs by method.
 */
package com.example.config.net

import android.os.Looper
import com.example.config.ApiService
import com.example.config.App2
import com.example.config.DeviceId
import com.example.config.R
import com.example.config.SpUtils
import com.example.config.model.LoginModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer
import java.math.BigInteger
import java.security.MessageDigest
import java.util.Locale

/** The facade against the running stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ApiServiceTest {

    @Before
    fun setUp() {
        // Port 0 lets the system pick a free port, and start returns the one it got.
        val port = StandInServer.start(port = 0)
        SpUtils.getInstances().putString2(ApiService.BASE_URL_KEY, "http://127.0.0.1:$port/", true)
    }

    @After
    fun tearDown() {
        StandInServer.stop()
    }

    @Test
    fun configIsReadFromTheServersSeed() {
        val model = ApiService.getConfig().blockingFirst()
        assertEquals("com.umeet.social.live.chat", model.data.redirection.bundleId)
        // Only the seeded SKUs of type Coins should appear as coin products.
        val seededCoins = StandInServer.state.skus.count { it.asJsonObject.get("type").asString == "Coins" }
        assertEquals(seededCoins, model.data.chatProducts.coins.size)
        assertEquals("g1001", model.data.officialAccount.authorId)
    }

    @Test
    fun profileWriteIsHeldByTheServer() {
        val answer = ApiService.getApi().setProfile("http://127.0.0.1/a.png", "Lily", "female").blockingFirst()
        assertEquals(0, answer.code)
        val held = StandInServer.profileOf(DeviceId.deviceId)
        assertNotNull(held)
        assertEquals("Lily", held!!.nickname)
        assertEquals("female", held.gender)
    }

    @Test
    fun wrongPasswordIsAnsweredWithACode() {
        var result: LoginModel? = null
        // login answers through a callback on the main looper. The test therefore pumps that
        // looper every 20 ms until the callback fires or 10 seconds pass.
        ApiService.login("5511999990001", "not-the-password", "", true, SingleCallbackObserver<LoginModel>().apply {
            setOnSuccess { result = it }
        })
        val deadline = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // If no answer came in time, result is still null and the !! fails the test.
        assertEquals(1001, result!!.code)
        assertEquals("Wrong password", result!!.desc)
    }

    @Test
    fun signedRequestsCarryTheChecksum() {
        // Both calls are made first, so the server's request log holds one of each.
        ApiService.getConfig().blockingFirst()
        ApiService.getApi().setProfile("", "Zoe", "male").blockingFirst()
        val seen = StandInServer.seenRequests()
        val get = seen.first { it.method == "GET" && it.path == "/buggyjs/config" }
        val post = seen.first { it.method == "POST" && it.path == "/buggyjs/profile" }
        val context = App2.AppContext.getContext()
        val bundleId = context.getString(R.string.hel_name)
        // The locale is written as lowercased language and country joined by "-". For example, en
        // and US give "en-us".
        val locale = Locale.getDefault().let { "${it.language}-${it.country}".lowercase() }
        // GET requests are checked with a literal salt and POST requests with a string resource.
        for ((req, salt) in listOf(get to "42", post to context.getString(R.string.sfs))) {
            val q = req.query
            assertEquals("1.0.96", q["vn"])
            assertEquals(DeviceId.deviceId, q["deviceId"])
            assertEquals(bundleId, q["bundleId"])
            assertEquals(locale, q["locale"])
            // The checksum input joins, in this order, the lowercased method, the path, the device
            // id, the bundle id, the version, the locale, the request's ts value and the salt.
            val input = req.method.lowercase() + req.path + DeviceId.deviceId + bundleId + "1.0.96" + locale + q["ts"] + salt
            assertEquals(md5Hex(input), q["checksum"])
            assertTrue(q.containsKey("referrer"))
        }
    }

    /**
     * BigInteger with signum 1 reads the digest as positive. %032x pads back the leading zeros a
     * number drops, so the result is always 32 hex digits.
     */
    private fun md5Hex(s: String): String =
        String.format("%032x", BigInteger(1, MessageDigest.getInstance("MD5").digest(s.toByteArray())))
}
