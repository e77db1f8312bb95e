package com.example.other.likeme

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.config.ImageLoader
import com.example.config.model.Girl
import com.example.other.R

/**
 * Rows of girls for the I-like list ([isILike] true: a row opens her profile) and the likes-me
 * list (a row goes through [Listener.onVipClick], which checks VIP first). The chat button opens
 * the conversation.
 */
class LikeMeAdapter(private val isILike: Boolean, private val listener: Listener) :
    RecyclerView.Adapter<LikeMeAdapter.GirlHolder>() {

    interface Listener {
        fun onAuthorClick(girl: Girl) {}
        fun onChatClick(girl: Girl) {}
        fun onItemClick(girl: Girl) {}
        fun onVipClick(girl: Girl) {}
        fun onEmpty() {}
        fun onRetry() {}
    }

    private val girls = ArrayList<Girl>()

    class GirlHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.icon)
        val name: TextView = view.findViewById(R.id.name)
        val desc: TextView = view.findViewById(R.id.desc)
        val chat: View = view.findViewById(R.id.iv_message)
    }

    fun setData(data: List<Girl>) {
        val copy = ArrayList(data)
        girls.clear()
        girls.addAll(copy)
        notifyDataSetChanged()
        if (girls.isEmpty()) listener.onEmpty()
    }

    fun replaceData(data: List<Girl>) = setData(data)

    fun appendItems(data: List<Girl>) {
        val start = girls.size
        girls.addAll(data)
        notifyItemRangeInserted(start, data.size)
    }

    override fun getItemCount(): Int = girls.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GirlHolder =
        GirlHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_like_girl, parent, false))

    override fun onBindViewHolder(holder: GirlHolder, position: Int) {
        val girl = girls[position]
        holder.name.text = girl.nickname ?: ""
        holder.desc.text = listOfNotNull(girl.age.takeIf { it > 0 }?.toString(), girl.locale).joinToString(" · ")
        ImageLoader.with(holder.itemView.context).load(girl.avatarList?.firstOrNull()?.url)
            .placeholder(R.drawable.default_icon).error(R.drawable.default_icon).into(holder.icon)
        holder.icon.setOnClickListener {
            if (isILike) listener.onAuthorClick(girl) else listener.onVipClick(girl)
        }
        holder.itemView.setOnClickListener {
            if (isILike) listener.onItemClick(girl) else listener.onVipClick(girl)
        }
        holder.chat.setOnClickListener { listener.onChatClick(girl) }
    }
}
