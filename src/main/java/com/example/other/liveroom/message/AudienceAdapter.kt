/*
 * Keeps the room's audience avatars in its own list, with at most one entry per udid. addUser and
 * removeUser change one entry and notify only that row, while setUsers replaces everything with a
 * full refresh. Each row loads a circular avatar and forwards taps to the OnAudienceClickListener
 * passed in.
 */
package com.example.other.liveroom.message

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.example.config.App2
import com.example.config.ImageLoader
import com.example.config.setSingleClickListener
import com.example.config.model.liveroom.UserInfo
import com.example.other.R

class AudienceAdapter(val listener: OnAudienceClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnAudienceClickListener {
        fun onAudienceClick(userInfo: UserInfo)
    }

    private val users = ArrayList<UserInfo>()

    fun addUser(userInfo: UserInfo) {
        // Users are matched by udid only, so adding the same udid twice leaves a single row even
        // if other fields differ.
        val isContained = users.any { it.udid == userInfo.udid }
        if (!isContained) {
            users.add(userInfo)
            // After add the new user sits at the last index, for example index 2 when the list
            // grows to 3.
            notifyItemInserted(users.size - 1)
        }
    }

    fun removeUser(userInfo: UserInfo) {
        if (users.isEmpty()) {
            return
        }
        // -1 marks "not found", so removing an unknown udid changes nothing and sends no
        // notification.
        var index = -1
        for (i in 0 until users.size) {
            if (userInfo.udid == users[i].udid) {
                index = i
                break
            }
        }
        if (index >= 0) {
            users.removeAt(index)
            // The removed index is the same one the view holds, so RecyclerView animates just that
            // row away.
            notifyItemRemoved(index)
        }
    }

    fun setUsers(data:ArrayList<UserInfo>){
        users.clear()
        // The elements are copied into the adapter's own list, so later changes to the caller's
        // list do not reach the adapter.
        users.addAll(data)
        // A full refresh is used because the old and new lists may differ in size and order.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return users.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates AudienceViewHolder.
        holder as AudienceViewHolder
        val userInfo = users[position]
        ImageLoader.with(App2.AppContext.getContext()).load(userInfo.avatar)
                .placeholder(R.drawable.default_icon_round)
                .circleCrop()
                .into(holder.avatarView)

        // The lambda captures the UserInfo bound now, and rebinding a recycled row replaces it.
        holder.itemView.setSingleClickListener {
            listener.onAudienceClick(userInfo)
        }

        val buyUser = userInfo.buyUser
        if (buyUser != null) {
            if (buyUser) {
                holder.levelView.visibility
            } else {
                holder.levelView.visibility
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_title_audience, parent, false)
        return AudienceViewHolder(view)
    }

    inner class AudienceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Both views are looked up once per holder, not on every bind.
         */
        val avatarView = itemView.findViewById<ImageView>(R.id.logo_iv)
        val levelView = itemView.findViewById<ImageView>(R.id.level_iv)
    }
}
