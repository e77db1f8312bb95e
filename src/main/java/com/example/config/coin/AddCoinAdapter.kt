/*
 * Shows a RecyclerView list of ways to earn coins, built from AddCoinModel items whose `type`
 * chooses both the row layout and how it is bound. Section titles (type 1) get a HeaderViewHolder;
 * every other type gets a CoinViewHolder inflated in the large or small layout chosen by
 * `viewStyle`. Binding fills the title, button text and a per-type icon. A click first calls the
 * OnCoinClickListener and then, for most types, sends a click event with `pageUrl` through
 * EventLogger. The caller owns `list`, and removeExtraItems changes it in place before a full
 * refresh.
 */
package com.example.config.coin

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.config.R
import com.example.config.config.CoinItemType
import com.example.config.log.umeng.log.EventLogger
import com.example.config.log.umeng.log.LogKeys
import com.example.config.model.AddCoinModel
import org.jetbrains.anko.imageResource
import org.json.JSONObject

// View types: 1 = section title, 2 = add coins, 4 = video; the rest come from CoinItemType
class AddCoinAdapter(private val viewStyle: Int,
                     val list: ArrayList<AddCoinModel>,
                     val callback: OnCoinClickListener,
    val pageUrl: String
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Removes only the first TYPE_ZAN item. The `break` is needed because `0 until list.size` is
     * fixed before the loop, so going on after a removal would index past the new end. Example:
     * types [1, 2, 1, ZAN] become [1, 2, 1], and the trailing title check then leaves [1, 2]. An
     * empty list does nothing and sends no refresh.
     */
    fun removeExtraItems() {
        if (list.isNotEmpty()) {
            for (i in 0 until list.size) {
                if (list[i].type == CoinItemType.TYPE_ZAN) {
                    list.removeAt(i)
                    break
                }
            }
            // The size is checked again because removing the zan item can empty the list, as [ZAN]
            // becomes []. Only one trailing title is dropped.
            if (list.isNotEmpty() && list[list.size - 1].type == 1) {// remove a trailing section title
                list.removeAt(list.size - 1)
            }

            // A full refresh is used because either removal shifts the positions of later rows.
            notifyDataSetChanged()
        }
    }



    /**
     * Receives the model of the tapped row before any click logging runs.
     */
    interface OnCoinClickListener {
        fun onCoinClick(coin: AddCoinModel)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * The model's own `type` is the view type, so onCreateViewHolder and onBindViewHolder must
     * accept the same set of values.
     */
    override fun getItemViewType(position: Int): Int {
        return list[position].type
    }

    /**
     * Coin-style rows share CoinViewHolder and differ only in icon and log action. Types 2, zan
     * and video log the action "ADD", sign-in logs "CHECK_IN", and treasure logs nothing.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val type = getItemViewType(position)
        if (type == 2 || type == CoinItemType.TYPE_ZAN || type == 4 || type == CoinItemType.TYPE_SIGN_IN || type == CoinItemType.TYPE_TREASURE) {

            holder as CoinViewHolder
            holder.title.text = list[position].title
            holder.btn.text = list[position].btn
            // One JSONObject is made per bind and reused by every click on that row. Each click
            // overwrites the same keys before the event is sent.
            val data = JSONObject()
            val type2 = getItemViewType(position)
            if (type2 == 2) {
                holder.icon.imageResource = R.drawable.coins
                holder.itemView.setOnClickListener {
                    callback?.onCoinClick(list[position])
                    // JSONObject.put can throw JSONException. Because the callback has already
                    // run, a failure here is only printed and does not block the action.
                    try {
                        data.put(LogKeys.clickElement, "BUTTON")
                        data.put(LogKeys.clickName, list[position].title)
                        data.put(LogKeys.clickAction, "ADD")
                        data.put("page_url", pageUrl)
                        EventLogger.instance.trackClick(data)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            } else if (type2 == CoinItemType.TYPE_ZAN) {
                holder.icon.imageResource = R.drawable.coin_icon_zan
                holder.itemView.setOnClickListener {
                    callback?.onCoinClick(list[position])
                    try {
                        data.put(LogKeys.clickElement, "BUTTON")
                        data.put(LogKeys.clickName, list[position].title)
                        data.put(LogKeys.clickAction, "ADD")
                        data.put("page_url", pageUrl)
                        EventLogger.instance.trackClick(data)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            } else if (type2 == 4) {
                holder.icon.imageResource = R.drawable.coin_icon_video
                holder.itemView.setOnClickListener {
                    callback?.onCoinClick(list[position])
                    try {
                        data.put(LogKeys.clickElement, "BUTTON")
                        data.put(LogKeys.clickName, list[position].title)
                        data.put(LogKeys.clickAction, "ADD")
                        data.put("page_url", pageUrl)
                        EventLogger.instance.trackClick(data)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            else if (type2 == CoinItemType.TYPE_SIGN_IN) {
                holder.icon.imageResource = R.drawable.icon_profile_sign_in
                holder.itemView.setOnClickListener {
                    callback?.onCoinClick(list[position])
                    try {
                        data.put(LogKeys.clickElement, "BUTTON")
                        data.put(LogKeys.clickName, list[position].title)
                        data.put(LogKeys.clickAction, "CHECK_IN")
                        data.put("page_url", pageUrl)
                        EventLogger.instance.trackClick(data)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            } else if(type2 == CoinItemType.TYPE_TREASURE){
                // Treasure rows call the callback but send no tracking event.
                holder.icon.imageResource = R.drawable.icon_treasure
                holder.itemView.setOnClickListener {
                    callback?.onCoinClick(list[position])
                }
            }
        } else if (type == 1) {
            // Section titles show only the title text and have no click handler.
            holder as HeaderViewHolder
            holder.title.text = list[position].title
        }


    }

    /**
     * `viewStyle` 1 selects the large item layout, and any other value selects the small one. View
     * types that are not a title also get a CoinViewHolder, so an unknown type still inflates a
     * row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 1) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_coin_selection, parent, false)
            return HeaderViewHolder(view)
        }else if (viewType == 2 || viewType == CoinItemType.TYPE_ZAN || viewType == 4 || viewType == CoinItemType.TYPE_SIGN_IN || viewType == CoinItemType.TYPE_TREASURE) {
            val view = LayoutInflater.from(parent.context)
                .inflate(
                    if (viewStyle == 1) R.layout.item_coin else R.layout.item_coin_small,
                    parent,
                    false
                )
            return CoinViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(
                    if (viewStyle == 1) R.layout.item_coin else R.layout.item_coin_small,
                    parent,
                    false
                )
            return CoinViewHolder(view)
        }

    }
}
