package com.example.config.coin

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.example.config.CommonConfig
import com.example.config.DeviceId
import com.umeet.social.live.chat.host.AppHost
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What the pay tests share: the app's start-up fetch, and reading what a popup shows. */
object PayTestSupport {
    val device: String get() = DeviceId.deviceId.toString()

    /** As the landing screen does at start: the config, then the products and the user's coins, VIP and coupons. */
    fun startUp(host: AppHost) {
        CommonConfig.instance.configData = null
        CommonConfig.instance.chatProducts = null
        CommonConfig.instance.pendingList = emptyList()
        CommonConfig.instance.giftCounts.clear()
        CommonConfig.instance.fetchRemoteConfig()
        assertTrue(host.waitUntil {
            CommonConfig.instance.isReady() && CommonConfig.instance.chatProducts != null &&
                CommonConfig.instance.pendingList.isNotEmpty()
        })
    }

    /** The popup windows on screen now. */
    /** The popup window shown last, while it shows. */
    fun popup(): PopupWindow? =
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.takeIf { it.isShowing }

    /** The texts a view tree shows. */
    fun texts(view: View?): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()
}
