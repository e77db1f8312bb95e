package com.example.other.liveroom

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.config.ApiService
import com.example.config.CommonConfig
import com.example.config.Logger
import com.example.config.model.GameOptionEntity
import com.example.config.model.gift.GiftModel
import com.example.config.setSingleClickListener
import com.example.other.R
import com.example.other.liveroom.message.LiveMessageAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** The live room's server calls: history, gifts, recommendations, connection, the lottery and its prizes. */
class LiveRoomPresenter(private val activity: LiveRoomActivity) {

    private fun roomId(): String? = activity.enterLive?.roomInfo?.roomId?.toString()

    /** The room's last messages replace the chat list. */
    fun loadHistory() {
        val roomId = roomId() ?: return
        ApiService.getApi().getLiveMessages(roomId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                val list = response.data ?: return@subscribe
                (activity.findViewById<RecyclerView>(R.id.chat_list)?.adapter as? LiveMessageAdapter)?.prependHistory(list)
            }, { it.printStackTrace() })
        val udid = activity.enterLive?.streamerInfo?.udid ?: return
        ApiService.getApi().getVideoCallGirl(udid, false)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ activity.setVideoCallBean(it) }, { it.printStackTrace() })
    }

    /** Heat and audience count again from the server. */
    fun refresh() {
        ApiService.getApi().enterLive(activity.enterLive?.streamerInfo?.udid, activity.enterLive?.roomInfo?.roomId ?: 0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                val live = response.data ?: return@subscribe
                activity.enterLive?.streamerInfo?.giftValues = live.streamerInfo?.giftValues ?: 0
                activity.enterLive?.liveUserNum = live.liveUserNum
                activity.findViewById<TextView>(R.id.live_like)?.text = (live.streamerInfo?.giftValues ?: 0).toString()
                activity.findViewById<TextView>(R.id.audience_more)?.text = live.liveUserNum.toString()
            }, { it.printStackTrace() })
    }

    fun loadRecommend() {
        val roomId = roomId() ?: return
        ApiService.getApi().getLiveRecommend(roomId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                val data = response.data ?: return@subscribe
                activity.showRecommendations(data.itemList ?: ArrayList(), data.recommendItem)
            }, { it.printStackTrace() })
    }

    /**
     * Sends [num] of [gift] to [receiverUdid] (the streamer when empty); the server takes the coins. Too few coins opens
     * the buy popup. [callback] gets whether the gift went out.
     */
    fun sendGift(
        authorId: String, sourceTag: String, gift: GiftModel, num: Int, prizeId: Long, isPrize: Boolean,
        receiverUdid: String, callback: (Boolean) -> Unit
    ) {
        val roomId = roomId() ?: return callback(false)
        Logger.log(activity.userId, "sendGift $authorId $sourceTag ${gift.id} x$num prize=$prizeId/$isPrize")
        ApiService.getApi().sendLiveGift(roomId, gift.id, num, receiverUdid.ifEmpty { null })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.code == 0) {
                    CommonConfig.instance.refreshUserState()
                    activity.findViewById<View>(R.id.gift_pan_layout)?.visibility = View.GONE
                    activity.onGiftSent(gift, num, response.data?.get("giftValues")?.asInt ?: 0)
                    callback(true)
                } else {
                    activity.showBuyPopup("coinsBuyGift", LiveRoomActivity.coinUnlockType(), true, false, activity.enterLive?.streamerInfo?.udid)
                    callback(false)
                }
            }, {
                it.printStackTrace()
                callback(false)
            })
    }

    /** A free prize of the lottery, claimed on the call the wheel belongs to. */
    fun queryPrivilege(prizeId: Long, type: String, callback: (Boolean) -> Unit) {
        val callId = activity.getVideoCallBean()?.roomInfo?.callId ?: return callback(false)
        Logger.log(activity.userId, "queryPrivilege $prizeId $type")
        ApiService.getApi().claimPrize(prizeId, callId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ callback(it.code == 0) }, { callback(false) })
    }

    /** Asks the streamer for a connection; [TryConnResultConsumer] handles the answer. */
    fun tryConnect() {
        val roomId = roomId() ?: return
        ApiService.getApi().tryLiveConn(roomId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(TryConnResultConsumer(activity), LiveRoomActivity.Companion.ErrorPrinter)
    }

    /** The wheel: the prizes listed in [frame], "Spin" picks one, shows it and hands it on as accepted. */
    fun showLottery(
        frame: FrameLayout?, options: List<GameOptionEntity>?, girlId: String?, callId: String?,
        onPrize: (GameOptionEntity, String) -> Unit
    ) {
        frame ?: return
        Logger.log(activity.userId, "showLottery $girlId $callId")
        frame.removeAllViews()
        val column = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER }
        val prizes = options.orEmpty()
        prizes.forEach { option ->
            column.addView(TextView(activity).apply { text = option.name ?: "Gift ${option.giftId} x${option.num}" })
        }
        val spin = TextView(activity).apply {
            id = R.id.lottery_spin_tv
            text = if (prizes.isEmpty()) "No prizes now" else "Spin"
        }
        column.addView(spin)
        frame.addView(column)
        spin.setSingleClickListener {
            if (prizes.isEmpty()) {
                activity.findViewById<View>(R.id.lottery_game_root_cl)?.visibility = View.GONE
                return@setSingleClickListener
            }
            val prize = prizes.random()
            spin.text = "You won ${prize.name ?: "gift ${prize.giftId}"} x${prize.num}"
            spin.setSingleClickListener {
                activity.findViewById<View>(R.id.lottery_game_root_cl)?.visibility = View.GONE
                onPrize(prize, "accept")
            }
        }
    }
}
