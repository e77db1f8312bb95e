/*
 * Adds the chat fragment to the private message container, then clears the pending action.
 */
package com.example.other.liveroom

import com.example.other.R
import com.example.other.chat.detail.ChatFragment

internal class ShowPrivateChatRunnable(private val fragment: ChatFragment, private val activity: LiveRoomActivity) : Runnable {
    override fun run() {
        // commitAllowingStateLoss does not throw if the activity's state is already saved.
        activity.supportFragmentManager.beginTransaction()
            .add(R.id.private_msg_detail_fl, fragment)
            .commitAllowingStateLoss()
        activity.setPendingAction(null)

    }
}
