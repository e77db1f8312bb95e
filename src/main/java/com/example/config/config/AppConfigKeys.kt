/*
 * Gathers the names of stored settings as constants and small functions, grouped in nested objects
 * by use. ConfigInstance alone reads and writes values, through SpUtils.getInstances(). Some names
 * share one value: getDateKey and spinCountKey, getSpecialKey and ApiConfig.specialSkuHiddenKey
 * with specialBoughtKey, and Debug.enableKey with ConfigInstance's private debug key. Anything
 * stored under one of a pair is read back under the other.
 */
package com.example.config.config

import com.example.config.SpUtils

/** Names of the stored settings, and the small settings store that several of them use. */
object AppConfigKeys {
    /**
     * Changing any of these strings renames the stored setting, so values saved under the old name
     * are no longer found.
     */
    const val adCountKey = "ad_count"
    const val chat_read_config = "chat_read_config"
    const val lastMsgIdSpName = "last_msg_id"
    const val lastMsgIndexSpName = "last_msg_index"
    const val local_fail_count = "local_fail_count"
    const val msg_index_res_id = "msg_index_res_id"
    /**
     * Only a prefix: a full channel name is this string with something the caller appends.
     */
    const val notifyChannelPrefix = "notify_channel_"
    const val notifyIdKey = "notify_id"
    const val specialBoughtKey = "special_bought"
    const val spinCountKey = "spin_count"

    fun avatarKey() = "avatar"
    fun coinSkusKey() = "coin_skus"
    /**
     * Returns the same name as spinCountKey, so both name one stored setting.
     */
    fun getDateKey() = spinCountKey
    fun getSpName() = "play_config"
    fun getSpecialKey() = specialBoughtKey
    fun nicknameKey() = "nickname"
    fun productsExpireTimeKey() = "products_expire_time"
    fun productsStateKey() = "products_state"
    fun sexKey() = "sex"
    fun vipSkusKey() = "vip_skus"

    object ApiConfig {
        const val GENDER_KEY = "gender"
        const val RELATIONSHIP_KEY = "relationship"
        const val TRY_KEY = "try_new_things"
        const val countKey = "hunt_count"
        const val timeKey = "hunt_time"
        /**
         * The same name as specialBoughtKey, so hiding the special SKU and recording its purchase
         * share one setting.
         */
        const val specialSkuHiddenKey = specialBoughtKey
        const val offsetKey = "guest_offset_time"

        fun getAuthorIdKey() = "author_id"
        fun getAvatarListKey() = "avatar_list"
        fun getDataSourceKey() = "data_source"
        /**
         * Written in the key=value&key=value form of a referrer query.
         */
        fun getDefaultReferrer() = "utm_source=google-play&utm_medium=organic"
        fun getIconPathKey() = "icon_path"
        fun getIconUriKey() = "icon_uri"
        fun getLastAvatarUrl() = "last_avatar_url"
        fun getLastNickname() = "last_nickname"
        fun getLastUpdateAvatar() = "last_update_avatar"
        fun getLikeUnreadKey() = "like_unread"
        fun getLoginStateKey() = "login_state"
        fun getPhoneKey() = "phone"
        fun getReferrerKey() = "referrer"
        fun getTokenKey() = "token"
        fun getUnreadKey() = "unread"
        fun getUserNameKey() = "user_name"
        fun lastSendInitTime() = "last_send_init_time"
        fun pushTokenKey() = "push_token"
        fun showAreaTipsKey() = "show_area_tips"
        fun spDeviceIdKey() = "sp_device_id"
    }

    /** The key holder that GuestAccountChecker reaches as `inner.apiConfig`. */
    object inner {
        /**
         * Points to the ApiConfig object itself, so inner.apiConfig.X and ApiConfig.X give the
         * same name.
         */
        val apiConfig = ApiConfig
    }

    object ConfigKeyType {
        const val CONFIG_USER_ID = "config_user_id"
    }

    object EventKeys {
        fun getEventKey() = "push_feedback"
    }

    object SpKey {
        const val fcmToken = "fcm_token"
    }

    object SpKeys {
        fun getCrashKey() = "crash_time"
        fun getInstallReferrerDefault() = ""
        fun getInstallReferrerKey() = "install_referrer"
        fun getRateKey() = "rated"
        /** How many chat pages were opened (their ads come after CommonConfig.getChatAdThreshold()). */
        fun chatAdCountKey() = "chat_ad_count"
    }

    /** The hidden debug switch (the same setting ConfigInstance.isDebug reads). */
    object Debug {
        fun enableKey() = "debug_mode"
    }

    object Sp {
        /** Extra text copied with the device id by the hidden debug gesture. */
        fun copyInfoKey() = "copy_info"
    }

    object StoreKeys {
        fun deviceIdKey() = "device_id"
    }

    /** Settings kept in the default preferences, under the keys above or the caller's own. */
    object ConfigInstance {
        const val chatIdKey = "chat_id"
        const val coinKey = "coin_sku_list"
        const val rateKey = "rate_sku_list"
        const val sequenceKey = "hunt_sequence"
        const val subVipKey = "sub_vip_sku_list"
        const val vipKey = "vip_sku_list"
        /**
         * Private; code outside reaches the same name through Debug.enableKey.
         */
        private const val DEBUG_KEY = "debug_mode"

        fun getPayUserKey() = "pay_user"
        fun getSkuKey() = "sku_list"
        fun guideShownKey() = "guide_shown"
        fun isFirstOpenApp() = "first_open_app"
        fun isShowGirlGuide() = "show_girl_guide"
        fun landingAdIdKey() = "landing_ad_id"

        /**
         * A fixed symbol, not read from any setting.
         */
        fun getCurrencySymbol() = "$"

        /** Debug toasts and logs show only when the debug mode setting is on. */
        fun isDebug(): Boolean = getBoolean(DEBUG_KEY, false)

        /**
         * The default is also returned when the store gives back null.
         */
        fun getValue(key: String, defaultValue: String): String =
            SpUtils.getInstances().getString(key, defaultValue) ?: defaultValue

        /**
         * A null value is written as the empty string rather than passed on.
         */
        fun putValue(key: String, value: String?) = SpUtils.getInstances().putString2(key, value ?: "")

        /**
         * The same as putValue, but it takes only non-null text.
         */
        fun save(key: String, value: String) = putValue(key, value)

        fun getBoolean(key: String, defaultValue: Boolean): Boolean = SpUtils.getInstances().getBoolean(key, defaultValue)

        /**
         * Booleans go through their own SpUtils calls, separate from the string ones above.
         */
        fun putBoolean(key: String, value: Boolean) = SpUtils.getInstances().putBoolean2(key, value)
    }
}
