/*
 * Names the event strings for the 1v1 live room and for party mode. Each getter returns a private
 * value whose text is the getter's own name, read at call time, so where the backing value is
 * declared does not matter.
 */
package com.example.config.config

object LiveEventNames {

    ////////////////////
   // 1v1 event
  ////////////////////

    /**
     * 有人发了消息
     */
    val liveMessage get() = LIVE_MESSAGE

    /**
     * 有人进了直播间
     */
    val userEnterLive get() = USER_ENTER_LIVE

    /**
     * 有人退出直播间
     */
    val userLeaveLive get() = USER_LEAVE_LIVE

    /**
     * 直播开始
     */
    val liveStart get() = LIVE_START

    /**
     * 直播结束
     */
    val liveEnd get() = LIVE_END

    /**
     * The room detail event has no description; its backing value is a var, so unlike the others
     * it could be reassigned inside this object.
     */
    val livingRoomDetail get() = LIVING_ROOM_DETAIL


    ////////////////////
   // 派对模式 event
  ////////////////////

    /**
     * 有人上麦
     */
    val userEnterMulti get() = USER_ENTER_MULTI

    /**
     * 有人下麦
     */
    val userLeaveMulti get() = USER_LEAVE_MULTI

    /**
     * 连线
     */
    val beCoHost get() = BE_CO_HOST

    /**
     * 连线被停止
     */
    val stopCoHost get() = STOP_CO_HOST

    /**
     * 多人模式下，用户之间传递消息
     */
    val multiHostsMessage get() = MULTI_HOSTS_MESSAGE

    /**
     * 多人模式下（单人连线），问出引导词
     */
    val askForGift get() = ASK_FOR_GIFT

    /**
     * 派对界面打码指令
     */
     val blurPartyScreen get() = BLUR_PARTY_SCREEN


    private val LIVE_MESSAGE = "liveMessage"
    private val USER_ENTER_LIVE = "userEnterLive"
    private val USER_LEAVE_LIVE = "userLeaveLive"
    private val LIVE_START = "liveStart"
    private val LIVE_END = "liveEnd"
    /**
     * A var where every other backing value is a val; nothing in this object writes to it.
     */
    private var LIVING_ROOM_DETAIL = "livingRoomDetail"
    private val USER_ENTER_MULTI = "userEnterMulti"
    private val USER_LEAVE_MULTI = "userLeaveMulti"
    private val BE_CO_HOST = "beCoHost"
    private val STOP_CO_HOST = "stopCoHost"
    private val MULTI_HOSTS_MESSAGE = "multiHostsMessage"
    /**
     * Same text as LiveActionKeys.askForGift.
     */
    private val ASK_FOR_GIFT = "askForGift"
    private val BLUR_PARTY_SCREEN = "blurPartyScreen"

    /**
     * An entry event kept apart from the 1v1 group, with its backing value declared right after
     * it.
     */
    val specialEnterLive get() = SPECIAL_ENTER_LIVE

    private val SPECIAL_ENTER_LIVE = "specialEnterLive"

}
