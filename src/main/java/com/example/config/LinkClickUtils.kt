/*
 * Turns a link into navigation. A web link (one starting with "http") is passed on unparsed,
 * together with [packageName], to a_4.c. Any other link is parsed as a URI, and its path picks the
 * route. Most routes post an RxBus event that open screens listen for, then close the top activity
 * while the app is in the foreground. The query parameters userId, authorId, tab and roomId carry
 * the target. The buy route opens the coin/VIP popup through showBuyVipAndCoins.
 */
package com.example.config

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.example.config.coin.AddActivity
import com.example.config.config.LiveRoomSources
import com.example.config.config.RoomModeKeys
import com.example.config.config.RoutePaths
import com.example.config.model.liveroom.LiveRecommendItem
import com.example.config.model.liveroom.OpenLiveRoomBean
import com.example.config.model.liveroom.RoomInfo
import com.hwangjr.rxbus.RxBus

object LinkClickUtils {
    /**
     * Closes [activity] only while the app is in the foreground; a link handled in the background
     * leaves the back stack as it is.
     */
    fun finishActivity(activity:Activity?){
        if(App2.AppContext.isForeground()){
            activity?.finish()
        }
    }

    fun handleDeepLink(packageName: String?, url: String?) {
        val currentActivity = App2.AppContext.getTopActivity()

        if(url == null){
            return
        }

        if (url.startsWith("http") || url.startsWith("https")){
            io.github.prototypez.service.a.a_4.c(packageName, url)
        }else{
            val uri = Uri.parse(url)


            // "-1" marks an absent parameter, so the message route can tell which id came; userId
            // wins when both are present.
            val userId = uri?.getQueryParameter("userId") ?: "-1"
            val authorId = uri?.getQueryParameter("authorId") ?: "-1"

            val path = uri.path
            // When a_4.a returns true for the path, handling ends here and none of the routes
            // below run.
            if(io.github.prototypez.service.a.a_4.a(path.toString())){
                return
            }
            Logger.log("LinkClickUtils", path.toString())

            // Paths are compared whole against RoutePaths; a path that matches none of them does
            // nothing beyond the log above.
            when {
                path == RoutePaths.messagePath -> {
                    if (userId != "-1") {
                        io.github.prototypez.service.a.a_4.d(userId)
                    } else if (authorId != "-1") {
                        io.github.prototypez.service.a.a_4.d(authorId)
                    }else{
                        ToastUtil.showShort("Wrong girl id")
                    }
                }
                path == RoutePaths.buyPopWindowPath -> {
                    // Only tab=coin, or no tab at all, gives pageType 1; any other value, e.g.
                    // tab=vip, gives 0.
                    var tab = uri?.getQueryParameter("tab") ?: "coin"
                    val pageType = if(tab == "coin") 1 else 0
                    showBuyVipAndCoins(currentActivity,pageType)
                }
                path == RoutePaths.goodRelationPath -> {
                    io.github.prototypez.service.a.a_4.b()
                }
                path == RoutePaths.matchPath -> {
                    // The list routes post SHOW_MSG_LIST with the sub-page to show, then close the
                    // top activity (only in the foreground).
                    RxBus.get().post("SHOW_MSG_LIST", "match")
                    finishActivity(currentActivity)
                }
                path == RoutePaths.messageChatListPath -> {
                    RxBus.get().post("SHOW_MSG_LIST", "msg")
                    finishActivity(currentActivity)
                }
                path == RoutePaths.messageLikeMeListPath -> {
                    RxBus.get().post("SHOW_MSG_LIST", "msg_lkme")
                    finishActivity(currentActivity)
                }
                path == RoutePaths.coinPath -> {
                    currentActivity?.startActivity(Intent(currentActivity, AddActivity::class.java))
                    finishActivity(currentActivity)
                }
                path == RoutePaths.accountPath -> {
                    RxBus.get().post("PUSH_NOTIFICATION_PROFILE", "account")
                    finishActivity(currentActivity)
                }
                path == RoutePaths.indexTabPath -> {
                    var tab = uri?.getQueryParameter("tab") ?: ""
                    // An empty tab posts nothing but still closes the top activity.
                    if(!tab.isNullOrBlank()){
                        RxBus.get().post("PUSH_NOTIFICATION_INDEX_TAB", tab)
                    }
                    finishActivity(currentActivity)
                }
                path == RoutePaths.partyPath -> {
                    RxBus.get().post("OPEN_PARTY_ACTIVITY", "")
                }
                path == RoutePaths.partyDetailPath -> {
                    var roomId = uri?.getQueryParameter("roomId") ?: ""
                    // A missing or non-numeric roomId becomes room 0; only the id and the
                    // multi-room mode are filled in, and the other room fields stay empty.
                    var roomIdNumber = roomId?.toIntOrNull() ?: 0
                    val liveItem = LiveRecommendItem()
                    liveItem.setRoomInfo(RoomInfo("","","",roomIdNumber,RoomModeKeys.multRoom))

                    val openRoomBean = OpenLiveRoomBean(liveItem,LiveRoomSources.getLinkSource())
                    RxBus.get().post("OPEN_LIVE_ROOM_ACTIVITY",openRoomBean)
                }
            }
        }
    }

    /**
     * Shows the buy popup at the bottom of [activity]; pageType 1 opens it on coins, as the buy
     * route maps it.
     */
    fun showBuyVipAndCoins(activity: Activity?,pageType:Int){
        if(activity == null || activity.isFinishing  || activity.isDestroyed){
            return
        }
        // Only a FragmentActivity gets a popup; for any other activity bottomPop stays null and
        // nothing is shown.
        var bottomPop = (activity as? FragmentActivity)?.let {
            // 弹出弹窗
            ViewUtils.createCoinBuyDialog(
                it,
                "",
                pageType,
                0,
                "",
                object : ViewUtils.ClickCallBack {
                    override fun enoughClick(position: Int) {

                    }
                },
                object : ViewUtils.PopDismissListener {
                    override fun onDismiss() {
                        DialogHelper.undimWindow(activity)
                    }
                },
                object : BillingRepository.BuyCallBack {
                    override fun buySuccess(type: Int) {
                        // Only a purchase of type 0 posts CHARGE_VIP; other types and failures
                        // post nothing here.
                        if (type == 0) {
                            RxBus.get().post("CHARGE_VIP", "")
                        }
                    }

                    override fun buyFailed(reason: String) {}
                },
                "",
                "",
                "",
                "",
                "0",
                "",
                "",
                "",
                -1
            )
        }
        try {
            if (activity.isFinishing || activity.isDestroyed) {
                return
            }
            // The window is dimmed just before showing and undimmed by the dismiss listener above,
            // so the two stay paired; anything thrown while showing is only printed.
            if (bottomPop != null) {
                DialogHelper.dimWindow(activity)
                val rootView: View = activity.window.decorView
                bottomPop.showAtLocation(rootView, Gravity.BOTTOM, 0, 0)
            }
        } catch (error: Throwable) {
            error.printStackTrace()
        }
    }
}
