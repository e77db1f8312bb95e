/*
 * Keeps one ordered list of chat items and binds each row by who sent it, decided by comparing the
 * item's fromId with the current authorId. The identity setters change only fields, so refresh is
 * needed for rows already shown. addMessages, insertItem and updateItem instead notify just the
 * rows they touch. Rows of type "timeline" show a time; other rows use the item's contentModel or,
 * failing that, its content parsed as JSON.
 */
package com.example.other.play

import android.text.format.DateFormat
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
import com.example.other.R

/**
 * The chat list of a call (R.id.chat_list): her messages with her avatar on the left, the user's
 * own on the right, text with a translate button, images that open in a popup on a tap, and the
 * time between messages far apart.
 */
class PlayChatAdapter(
    private var avatarUrl: String?,
    private var callMode: String?,
    private var authorId: String,
    private var nickname: String,
    private val listener: ChatListener
) : RecyclerView.Adapter<PlayChatAdapter.ChatHolder>() {

    interface ChatListener {
        fun onTranslate(msgView: TextView, msg: ChatItem)
        fun onImageClick(msg: ChatItem)
    }

    /**
     * Display order; every change to it is followed by the matching notify call so RecyclerView
     * stays in step.
     */
    private val messages = ArrayList<ChatItem>()

    class ChatHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.icon)
        val name: TextView = itemView.findViewById(R.id.name)
        val content: TextView = itemView.findViewById(R.id.content)
        val image: ImageView = itemView.findViewById(R.id.img)
        val translate: TextView = itemView.findViewById(R.id.translate)
    }

    fun clearMessages() {
        messages.clear()
        notifyDataSetChanged()
    }

    /**
     * Like the other setters, this redraws nothing: call refresh so bound rows pick up the new
     * value.
     */
    fun setAvatarUrl(url: String?) {
        avatarUrl = url
    }

    fun setCallMode(mode: String?) {
        callMode = mode
    }

    fun setAuthorId(id: String) {
        authorId = id
    }

    fun setNickname(name: String) {
        nickname = name
    }

    fun refresh() {
        notifyDataSetChanged()
    }

    fun setMessages(list: ArrayList<ChatItem>) {
        messages.clear()
        messages.addAll(list)
        notifyDataSetChanged()
    }

    /** Appends the chat items of [list] (other entries are skipped). */
    fun addMessages(list: List<Any>) {
        val start = messages.size
        list.filterIsInstance<ChatItem>().forEach { messages.add(it) }
        // With 5 messages and a list holding 2 chat items among 3 entries, rows 5 and 6 are
        // notified; with no chat items the range is empty.
        notifyItemRangeInserted(start, messages.size - start)
    }

    /** Adds [item] at the end ([atTop]: at the start). */
    fun insertItem(item: ChatItem, atTop: Boolean) {
        if (atTop) {
            messages.add(0, item)
            notifyItemInserted(0)
        } else {
            messages.add(item)
            notifyItemInserted(messages.size - 1)
        }
    }

    /** Replaces the message with the same id (or local key) as [item], else appends it. */
    fun updateItem(item: ChatItem, showTime: Boolean) {
        // A key must be non-null on item to match, so two messages that both lack an id and a
        // local key never count as the same.
        val index = messages.indexOfFirst {
            (item.id != null && it.id == item.id) || (item.local_key != null && it.local_key == item.local_key)
        }
        if (index >= 0) {
            messages[index] = item
            notifyItemChanged(index)
        } else {
            insertItem(item, false)
        }
    }

    override fun getItemCount(): Int = messages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatHolder =
        ChatHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_play_chat, parent, false))

    override fun onBindViewHolder(holder: ChatHolder, position: Int) {
        val item = messages[position]
        // && binds tighter than ||: a message is hers when fromId equals authorId, or when fromId
        // is null or empty and it is stored under her id.
        val fromHer = item.fromId == authorId || item.fromId.isNullOrEmpty() && item.dbAuthorId == authorId
        holder.name.text = if (fromHer) nickname else ""
        holder.icon.visibility = if (fromHer) View.VISIBLE else View.GONE
        if (fromHer && !avatarUrl.isNullOrEmpty()) {
            ImageLoader.with(holder.itemView.context).load(avatarUrl).into(holder.icon)
        }
        if (item.msgType == "timeline") {
            holder.name.text = ""
            holder.icon.visibility = View.GONE
            holder.image.visibility = View.GONE
            holder.translate.visibility = View.GONE
            holder.content.visibility = View.VISIBLE
            // content holds milliseconds since the epoch as text, shown as 24-hour HH:mm; text
            // that is not a number shows nothing.
            holder.content.text = item.content?.toLongOrNull()?.let { DateFormat.format("HH:mm", it) } ?: ""
            return
        }
        // Messages from the server carry their content as JSON only.
        val model = item.contentModel
            ?: runCatching { CommonConfig.instance.gson?.fromJson(item.content, ChatContentModel::class.java) }.getOrNull()
        val imageUrl = model?.imageUrl
        // An image message without a URL falls through to the text branch.
        if (item.msgType == "image" && !imageUrl.isNullOrEmpty()) {
            holder.content.visibility = View.GONE
            holder.translate.visibility = View.GONE
            holder.image.visibility = View.VISIBLE
            ImageLoader.with(holder.itemView.context).load(imageUrl).into(holder.image)
            holder.image.setOnClickListener { listener.onImageClick(item) }
        } else {
            holder.image.visibility = View.GONE
            holder.content.visibility = View.VISIBLE
            // A non-empty translation wins over the parsed text, which wins over the raw content.
            holder.content.text = item.translateStr?.takeIf { it.isNotEmpty() } ?: model?.text ?: item.content
            // Only her messages can be translated.
            holder.translate.visibility = if (fromHer) View.VISIBLE else View.GONE
            holder.translate.setOnClickListener { listener.onTranslate(holder.content, item) }
        }
    }
}
