/*
 * Either reloads the chat history or pushes a new message list into the live chat, depending on
 * the refresh flag. With refresh set, it asks the presenter for the history and shows the input
 * field. Otherwise it gives its messages to a LiveActivityChatScrollTask that runs on the UI
 * thread.
 */
package com.brasabex.video.live.live

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.example.config.ToastUtil
import com.brasabex.video.live.R

class LiveActivityChatRefreshTask(
    val activity: LiveActivity,
    private val refresh: Boolean,
    val messages: List<String>
) : Runnable {
    override fun run() {
        if (refresh) {
            ToastUtil.showIfDebug("need arrange again")
            val presenter = activity.presenter
            var userType = activity.getVideoCall()?.userType
            // With no call or no user type, the history is requested with an empty string.
            if (userType != null) {
            } else {
                userType = ""
            }
            presenter.loadHistory(userType, true)
            activity.findViewById<EditText>(R.id.edit_fake).visibility = View.VISIBLE
            return
        }
        // Nothing happens if the chat list or its adapter is not present.
        activity.findViewById<RecyclerView>(R.id.live_chat_list)?.apply {
            adapter?.let { adapter2 ->
                activity.runOnUiThread(LiveActivityChatScrollTask(adapter2, this@LiveActivityChatRefreshTask))
            }
        }
    }
}
