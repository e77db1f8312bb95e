/*
 * Holds a fixed set of string keys, each a compile-time constant in a companion object, for naming
 * actions. The class has no fields of its own, so an instance carries no data, and the keys are
 * read as BusAction.NAME without creating one. Each key is a const val, so Kotlin copies its
 * string into every caller at compile time, and a changed value reaches only code that is
 * recompiled. Keys are told apart by their string value, not by the constant name, so two
 * constants with equal strings act as one key.
 */
package com.example.config

import java.io.Serializable

/**
 * Serializable is declared, but with no properties there is nothing of its own to write; all
 * useful content sits in the companion object and is not part of any instance.
 */
class BusAction: Serializable {

    /**
     * Companion members are reached through the class name without an instance, and const limits
     * each value to a String known at compile time, which is why every entry is a plain literal.
     */
    companion object {
        /**
         * Most keys in this first group use their own name as the value, so a value seen in data
         * or logs maps back to its constant by text.
         */
        const val OPEN_PARTY_ACTIVITY = "OPEN_PARTY_ACTIVITY"
        const val FOLLOW_EVENT = "FOLLOW_EVENT"
        const val CHAT_LIST_UPDATE_MSG_LIST = "CHAT_LIST_UPDATE_MSG_LIST"
        const val CHAT_LIST_SHOW_NO_DATA = "CHAT_LIST_SHOW_NO_DATA"
        const val CHAT_LIST_CHAT_MODULE = "CHAT_LIST_CHAT_MODULE"
        const val LOAD_RECOMMEND_LIST = "LOAD_RECOMMEND_LIST"

        const val LEAVE_LIVE_ROOM = "LEAVE_LIVE_ROOM"
        const val LOAD_MSG_LIST = "LOAD_MSG_LIST"
        const val COIN_OUT_POP = "COIN_OUT_POP"
        const val MATCH_VISIBLE_CHANGE = "MATCH_VISIBLE_CHANGE"
        const val PUSH_COIN_NUMBER = "PUSH_COIN_NUMBER"
        const val REMAIN_CHAT_TIME = "REMAIN_CHAT_TIME"
        const val REMAIN_MSG_TIME = "REMAIN_MSG_TIME"
        const val REMAIN_MSG_TIME_TIP = "REMAIN_MSG_TIME_TIP"
        const val OPEN_LIVE_ROOM_DETAIL_CHAT = "OPEN_LIVE_ROOM_DETAIL_CHAT"
        const val POP_PAGE_SCROLL = "POP_PAGE_SCROLL"
        const val POP_PAGE_CHANGE = "POP_PAGE_CHANGE"
        const val POP_PAGE_INDEX = "POP_PAGE_INDEX"
        const val POP_PAGE_TYPE = "POP_PAGE_TYPE"
        const val HEART_BEAT_STOP = "HEART_BEAT_STOP"
        const val REFRESH_SHOW_AND_RECOMMEND = "REFRESH_SHOW_AND_RECOMMEND"
        const val UPDATE_CHAT_LIST_ITEM = "UPDATE_CHAT_LIST_ITEM"
        const val PUSH_PHONE_NUMBER = "PUSH_PHONE_NUMBER"
        /**
         * The value repeats the name letter for letter, including the lowercase final k, so any
         * literal written in its place must keep that exact spelling and case.
         */
        const val HOME_TAB_CLCIk = "HOME_TAB_CLCIk"
        const val PUSH_NOTIFICATION = "PUSH_NOTIFICATION"
        const val NETWORK_CHANGE = "NETWORK_CHANGE"
        const val SPECIAL_UPDATE = "SPECIAL_UPDATE"
        const val PlayerStateUpdate = "PlayerStateUpdate"
        /**
         * The trailing semicolon is legal Kotlin and changes nothing about the constant.
         */
        const val PlayerRenderVideoFirstFrame = "PlayerRenderVideoFirstFrame";
        const val HAS_BUY_SPECIAL = "HAS_BUY_SPECIAL"
        const val BLOCK_LIST = "BLOCK_LIST"
        const val BLOCK_GIRL = "BLOCK_GIRL"
        const val LIKE_GIRL = "LIKE_GIRL"
        const val OPEN_LIVE_ACTIVITY = "OPEN_LIVE_ACTIVITY"
        const val OPEN_LIVE_ROOM_ACTIVITY = "OPEN_LIVE_ROOM_ACTIVITY"
        const val UPDATE_LIVE_STATUS_DESC = "UPDATE_LIVE_STATUS_DESC"
        const val BUY_POP_BUY_BTN_CLICK = "BUY_POP_BUY_BTN_CLICK"
        const val JS_BUY_POP = "JS_BUY_POP"
        const val NEW_EXPIRE_TIME = "NEW_EXPIRE_TIME"
        const val PUSH_NOTIFICATION_PROFILE = "PUSH_NOTIFICATION_PROFILE"
        /**
         * The value has extra letters after the name, so it stays distinct from LEAVE_LIVE_ROOM
         * and from any plain "LEAVE_ROOM" string.
         */
        const val LEAVE_ROOM = "LEAVE_ROOMsss"
        const val LOAD_LATEST_MSG = "LOAD_LATEST_MSG"
        const val NOTIFY_APP_BACKGROUND = "NOTIFY_APP_BACKGROUND"
        const val REFRESH_MSG_LIST = "REFRESH_MSG_LIST"
        const val UPDATE_MSG_LIST_ITEM = "UPDATE_MSG_LIST_ITEM"
        const val RANK_TO_VIDEO_CALL = "RANK_TO_VIDEO_CALL"
        const val UPDATE_LIKEME_LIST_ERROR = "UPDATE_LIKEME_LIST_ERROR"
        const val UPDATE_LKME_UNREAD = "UPDATE_LKME_UNREAD"
        /**
         * Holds the same string as UPDATE_LKME_UNREAD, so a check against either constant also
         * matches the other, and the two keys cannot be told apart by value.
         */
        const val UPDATE_MSG_UNREAD = "UPDATE_LKME_UNREAD"
        const val UPDATE_LIKEME_LIST = "UPDATE_LIKEME_LIST"
        const val SHOW_MSG_LIKE_ME_LIST = "SHOW_MSG_LIKE_ME_LIST"
        const val SHOW_MSG_LIST_IN_MSG = "SHOW_MSG_LIST_IN_MSG"
        const val SHOW_MSG_LIST = "SHOW_MSG_LIST"
        const val UNLOCK_GIRL = "UNLOCK_GIRL"
        const val BUY_EASY_POP_DESTROY = "BUY_EASY_POP_DESTROY"
        const val UPDATE_MSG_LIST_ITEM_FROM_COMMON = "UPDATE_MSG_LIST_ITEM_FROM_COMMON"
        const val NEW_MESSAGE_AUTHOR_ID = "NEW_MESSAGE_AUTHOR_ID"

        const val UPDATE_UNREAD = "UPDATE_UNREAD"
        const val SWITCH_LIVE_TAB = "SWITCH_LIVE_TAB"
        const val REFRESH_LIVE_TAB = "REFRESH_LIVE_TAB"
        const val UPDATE_COUPON_COUNT = "UPDATE_COUPON_COUNT"
        const val UPDATE_PROGRESS = "UPDATE_PROGRESS"
        const val CLOSE_MATCH = "CLOSE_MATCH"
        const val UPDATE_UNREAD_MSG_COUNT = "UPDATE_UNREAD_MSG_COUNT"
        const val CHARGE_VIP = "CHARGE_VIP"
        const val VIDEO_GIRL_COMING = "VIDEO_GIRL_COMING"
        const val CHARGE_RANK_JUMP = "CHARGE_RANK_JUMP"
        const val NOTIFY_SHOW_AREA_TIPS = "NOTIFY_SHOW_AREA_TIPS"
        const val PRE_LOAD_PAYERMAX_URL = "PRE_LOAD_PAYERMAX_URL"
        const val SELECT_COUPON = "SELECT_COUPON"
        const val VERTICAL_FULL_AD = "VERTICAL_FULL_AD"
        const val DESTROY_ENGINE = "DESTROY_ENGINE"
        const val UPDATE_SIDE_BTN_TYPE = "UPDATE_SIDE_BTN_TYPE"
        const val PARTY_UPDATE_SIDE_BTN_TYPE_VISIBILITY = "PARTY_UPDATE_SIDE_BTN_TYPE_VISIBILITY"
        const val PUSH_NOTIFICATION_INDEX_TAB = "PUSH_NOTIFICATION_INDEX_TAB"
        const val PUSH_NOTIFICATION_MESSAGE_LIST = "PUSH_NOTIFICATION_MESSAGE_LIST"
        const val LOAD_SHOW_LIST = "LOAD_SHOW_LIST"
        /**
         * SHOW_VIDEO_CHAT and SHOW_CHAT_TAB hold the same string. A value compared against one of
         * them therefore also equals the other.
         */
        const val SHOW_VIDEO_CHAT = "SHOW_CHAT_TABssfsf"
        const val SHOW_CHAT_TAB = "SHOW_CHAT_TABssfsf"
        const val SHOW_RATE_US = "SHOW_RATE_US"
        const val MEET_TAB_CHAMGE = "MEET_TAB_CHAMGE"
        const val UPDATE_PERIOD_COINS = "UPDATE_PERIOD_COINS"

        /**
         * From here on, many values are short strings that do not match their names. Code should
         * refer to the constant, because searching for the name's text will not find its value.
         */
        const val LOAD_WALLET_DATA = "fsfsgsd"
        const val REFRESHING_CANCEL = "REFRESHING_CANCEL"
        const val UPDATE_NAME_ICON = "sdfsf"
        const val UPDATE_COINS = "wer23"
        const val CHECK_ANIMATE = "wfdgsd"
        const val ANIMATE = "ANIMATE"
        const val HIDE_CHECK = "wfsgds"
        const val LANDING_AD = "sfwsgdd"
        const val COIN_PAUSE = "fsfs"
        const val COIN_RESUME = "sdfwfwf"
        const val SHOW_DRAW_LAYOUT = "SHOW_DRAW_LAYOUT"
        const val SHOW_FREE_TIMES_FINISH = "SHOW_FREE_TIMES_FINISH"
        const val SHOW_DOWNLOAD = "SHOW_DOWNLOAD"
        const val LOAD_FOLLOW_TAB = "fsfws"
        const val SHARE_TASK = "sharetask"
        const val SHARE_WALLET_GO = "sgws"
        const val WHATH_TASK = "whattask"
        const val HIDE_COIN = "cwffsfs"
        const val REFRESH_SGDSGSD = "REFRESH_SGDSGSD"
        const val TO_COIN_LOG = "TO_COIN_LOG"
        const val SHOW_ACTION = "SHOW_ACTION"
        /**
         * The lowercase value "load" differs from every other LOAD_ key, since none of those
         * values equals it.
         */
        const val LOAD = "load"
        const val JUMP = "wvsds"
        const val AD_JUMP = "AD_JUMP"
        const val SHOW_TAB = "SHOW_TAB"
        const val CALCULATE_MSG_ADN_LIKE = "CALCULATE_MSG_ADN_LIKE"
        /**
         * The Chinese notes beside some keys are the only descriptions in the file, and the code
         * does not check them.
         */
        const val DAIYLY_CHECK = "DAIYLY_CHECK"               //签到完成
        const val SHOW_DIALOG_SIGN_IN = "SHOW_DIALOG_SIGN_IN"               //签到弹
        const val SHOW_SUCCESS = "SHOW_SUCCESS"
        const val UPDATE_TASK = "UPDATE_TASK"               //更新已完成任务
        const val SHOW_WALLET = "sfwvsd"
        const val SHOW_FOLLOW_ANIMATION = "wfdcs"
        const val SHAKE_WALLET = "wwrts"
        const val UPDATE_SHOW_DUOBAO = "UPDATE_SHOW_DUOBAO"
        const val UPDATE_PACKAGE = "UPDATE_PACKAGE"
        const val UPDATE_REWARD_TASK = "fwvs"
        const val SHOW_LIKE = "SHOW_LIKE"
        const val SHOW_FOLLOW = "svww"
        const val AREA_CHOOSE_ITEM = "AREA_CHOOSE_ITEM"               //选择国家地区之后的回调
        const val UPDATE_POP_GIRL_ICON = "UPDATE_POP_GIRL_ICON"               //更新弹窗内女生头像
        const val TRY_START_SPIN = "TRY_START_SPIN"
        const val SHOW_GIFT_HINT_CHAT_DETAIL = "SHOW_GIFT_HINT_CHAT_DETAIL"
        const val NEW_GIRL_INFO = "NEW_GIRL_INFO"
        const val SHOW_AUTHOR_AD = "SHOW_AUTHOR_AD"
        const val SHOW_HOME_GUIDE = "SHOW_HOME_GUIDE"
        const val HIDE_POPUP = "HIDE_POPUP"
        const val ClOSE_AUDIENCE_DISALOG = "ClOSE_AUDIENCE_DISALOG"
        const val CONSUME_LIVE_COIN = "CONSUME_LIVE_COIN"
        const val SHOW_HOT_GIRL = "SHOW_HOT_GIRL"
        const val TO_PERSONAL_INFO = "TO_PERSONAL_INFO"
        const val SWITCH_PAGE = "SWITCH_PAGE"
        const val NAVIGATE_TO_LOGIN_INFO = "NAVIGATE_TO_LOGIN_INFO"
        const val SHOW_RATE = "SHOW_RATE"
        const val UPDATE_APP = "UPDATE_APP"
        const val HIDE_LINE = "HIDE_LINE"
        const val HIDE_RIGHT = "HIDE_RIGHT"
        const val REFRESH_ILKE_DATA = "REFRESH_ILKE_DATA"
        /**
         * Like the other short values, this string has no link to its name, so the constant is the
         * only way to find it.
         */
        const val SHOW_LANDING_GG_AD = "2fs2"
        const val SHOW_FORYOU = "SHOW_FORYOU"
        const val SHOW_FRESH_COIN = "SHOW_FRESH_COIN"
        const val SHOW_DOWNLOAD_AD = "SHOW_DOWNLOAD_AD"
        /**
         * A new key needs a value that no other constant here uses. A repeated value would be
         * treated as the existing key wherever values are compared.
         */
        const val SHOW_BUY_POP = "SHOW_BUY_POP"
    }
}
