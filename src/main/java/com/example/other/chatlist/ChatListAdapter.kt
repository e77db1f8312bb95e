package com.example.other.chatlist

import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.config.CommonConfig
import com.example.config.ImageLoader
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.MsgList
import com.example.other.R

/** The conversation rows: avatar, name, last message, its time and the unread count; newest first. */
class ChatListAdapter(private val listener: ItemClickListener) : RecyclerView.Adapter<ChatListAdapter.RowHolder>() {

    interface ItemClickListener {
        fun onItemClick(item: MsgList.ItemList)
    }

    private val rows = ArrayList<MsgList.ItemList>()

    class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.icon)
        val name: TextView = view.findViewById(R.id.name)
        val msg: TextView = view.findViewById(R.id.msg)
        val time: TextView = view.findViewById(R.id.time)
        val unread: TextView = view.findViewById(R.id.unread_num)
    }

    fun setMsgList(list: List<MsgList.ItemList>) {
        rows.clear()
        rows.addAll(list)
        notifyDataSetChanged()
    }

    /** Puts [item] in place of the row of the same girl (or adds it) and keeps newest first. */
    fun updateMsgItem(item: MsgList.ItemList) {
        rows.removeAll { it.user?.id == item.user?.id }
        rows.add(item)
        rows.sortByDescending { it.sendTime }
        notifyDataSetChanged()
    }

    /** A new message of a conversation: its row shows it, one more unread when it is hers. */
    fun updateChatItem(chatItem: ChatItem) {
        val row = rows.firstOrNull { it.user?.id == chatItem.dbAuthorId || it.user?.id == chatItem.fromId || it.user?.id == chatItem.toId }
            ?: return
        row.content = chatItem.content
        row.type = chatItem.msgType
        row.sendTime = chatItem.sendTime
        row.lastMsgFromUid = chatItem.fromId
        if (chatItem.fromId == row.user?.id && !chatItem.read) row.unreadNum = row.unreadNum + 1
        rows.sortByDescending { it.sendTime }
        notifyDataSetChanged()
    }

    fun refreshUnread() {
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder =
        RowHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_chat_list, parent, false))

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val row = rows[position]
        val user = row.user
        holder.name.text = user?.nickname ?: ""
        holder.msg.text = preview(row)
        holder.time.text = DateUtils.getRelativeTimeSpanString(row.sendTime).toString()
        holder.unread.visibility = if (row.unreadNum > 0) View.VISIBLE else View.GONE
        holder.unread.text = row.unreadNum.toString()
        val avatar = user?.avatarList?.firstOrNull()?.url ?: user?.avatar
        ImageLoader.with(holder.itemView.context).load(avatar).placeholder(R.drawable.default_icon)
            .error(R.drawable.default_icon).into(holder.icon)
        holder.itemView.setOnClickListener {
            row.unreadNum = 0
            notifyItemChanged(holder.adapterPosition)
            listener.onItemClick(row)
        }
    }

    /** The last message as one line: its text, or what kind of message it is. */
    private fun preview(row: MsgList.ItemList): String {
        val model = try {
            CommonConfig.getInstance().gson?.fromJson(row.content, ChatContentModel::class.java)
        } catch (e: Exception) {
            null
        }
        return when (row.type) {
            "text" -> row.translateStr?.takeIf { it.isNotBlank() } ?: model?.text ?: row.content ?: ""
            "image" -> "[Photo]"
            "gift" -> "[Gift]"
            "video", "voice" -> "[Video]"
            else -> model?.text ?: ""
        }
    }
}
