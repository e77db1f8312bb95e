package com.example.other.liveroom

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.config.config.ConfigConstants
import com.example.config.model.Girl

/**
 * Item click listener of a girl list: a girl who is live gets her room opened
 * and this one finished, any other goes to [LiveRoomActivity.showGirlInfo].
 */
internal class GirlItemClickListener(view: RecyclerView, private val activity: LiveRoomActivity) :
    com.chad.library.adapter.base.listener.OnItemClickListener {

    /**
     * The cast assumes every item in the adapter's data is a Girl; any other item throws
     * ClassCastException here.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val girl = adapter.data[position] as Girl
        if (girl.living) {
            // A live girl's room opens and this activity then finishes, so the room replaces it.
            activity.openRoomFromGirl(girl, activity, ConfigConstants.openRoomSource())
            activity.finish()
        } else {
            LiveRoomActivity.showGirlInfo(activity, girl)
        }
    }
}
