package com.example.other.liveroom.message

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.config.ApiService
import com.example.config.CommonConfig
import com.example.config.DeviceId
import com.example.config.ImageLoader
import com.example.config.model.Girl
import com.example.config.model.liveroom.IMLiveRoomData
import com.example.config.model.liveroom.JoinPartyResult
import com.example.config.model.liveroom.JoinUserInfo
import com.example.config.model.liveroom.UserInfo
import com.example.config.setSingleClickListener
import com.example.other.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The seats of a party room. An empty seat joins it on the server; a seat with a host shows her, one with another
 * user opens the gift panel for them. The listener hears of joins, their end and refusals.
 */
class JoinUserAdapter(private val roomId: String, seatCount: Int, private val listener: JoinUserListener) :
    RecyclerView.Adapter<JoinUserAdapter.SeatHolder>() {

    interface JoinUserListener {
        fun showGirl(girl: Girl)
        fun openGiftPanelFor(userInfo: UserInfo)
        fun onJoinSuccess(timeTextView: TextView, bean: JoinUserInfo, joinPartyResult: JoinPartyResult)
        fun onFreeTimeEnd()
        fun onJoinFailed(joinPartyResult: JoinPartyResult)
    }

    private val seats = arrayOfNulls<JoinUserInfo>(seatCount)
    /** Hosts (streamers) in the seats, by udid. */
    private val hosts = HashSet<String>()

    class SeatHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatar: ImageView = view.findViewById(R.id.seat_avatar_iv)
        val name: TextView = view.findViewById(R.id.seat_name_tv)
        val time: TextView = view.findViewById(R.id.seat_time_tv)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SeatHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_join_user, parent, false))

    override fun getItemCount() = seats.size

    override fun onBindViewHolder(holder: SeatHolder, position: Int) {
        val user = seats[position]
        holder.name.text = user?.nickname ?: "Join"
        if (user == null) {
            holder.time.text = ""
            holder.avatar.setImageResource(R.drawable.default_icon_round)
        } else {
            ImageLoader.with(holder.avatar).load(user.avatar).placeholder(R.drawable.default_icon_round).circleCrop().into(holder.avatar)
        }
        holder.itemView.setSingleClickListener {
            when {
                user == null -> join(position, holder)
                user.udid in hosts -> listener.showGirl(Girl(user.udid, user.nickname).apply { udid = user.udid })
                user.udid != DeviceId.deviceId -> listener.openGiftPanelFor(UserInfo().apply { udid = user.udid; nickname = user.nickname; avatar = user.avatar })
            }
        }
    }

    private fun join(seat: Int, holder: SeatHolder) {
        if (seats.any { it?.udid == DeviceId.deviceId }) return
        ApiService.getApi().joinParty(roomId, seat)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                val result = response.data ?: return@subscribe
                if (result.code > 0) {
                    if (result.price > 0) CommonConfig.instance.refreshUserState()
                    val me = JoinUserInfo().apply { udid = DeviceId.deviceId; nickname = "Me"; this.seat = seat }
                    seats[seat] = me
                    // the holder stays as it is, so the timer keeps writing to the view on screen
                    holder.name.text = me.nickname
                    listener.onJoinSuccess(holder.time, me, result)
                } else {
                    listener.onJoinFailed(result)
                }
            }, { it.printStackTrace() })
    }

    /** A host took her seat, or (when already in it) left it. */
    fun updateHostInfo(hostInfo: JoinUserInfo?) {
        hostInfo ?: return
        val seat = hostInfo.seat.takeIf { it in seats.indices } ?: return
        if (seats[seat]?.udid == hostInfo.udid) {
            seats[seat] = null
            hosts.remove(hostInfo.udid)
        } else {
            seats[seat] = hostInfo
            hostInfo.udid?.let { hosts.add(it) }
        }
        notifyItemChanged(seat)
    }

    /** Another user took a seat. */
    fun addJoinUser(data: IMLiveRoomData) {
        val user = data.hostInfo ?: JoinUserInfo().apply {
            udid = data.userId ?: data.liveUserInfo?.udid
            nickname = data.liveUserInfo?.nickname
            avatar = data.liveUserInfo?.avatar
        }
        val seat = user.seat.takeIf { it in seats.indices && seats[it] == null } ?: seats.indexOfFirst { it == null }
        if (seat < 0) return
        seats[seat] = user
        notifyItemChanged(seat)
    }

    /** The user's time in the seat is over: the seat is free again. */
    fun onJoinTimeEnd() {
        val seat = seats.indexOfFirst { it?.udid == DeviceId.deviceId }
        if (seat < 0) return
        seats[seat] = null
        notifyItemChanged(seat)
        listener.onFreeTimeEnd()
    }
}
