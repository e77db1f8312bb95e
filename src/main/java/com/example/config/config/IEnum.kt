package com.example.config.config

/** The server's code words for coupon kinds, reward kinds and sign-in day states. */
class IEnum {
    enum class CouponType(val type: String) {
        DISCOUNT("discount"),
        REDUCE("reduce")
    }

    enum class RewardType(val type: String) {
        COINS("coins"),
        VIP("vip"),
        COUPON("coupon")
    }

    enum class SignStatus(val status: String) {
        CHECKED("CHECKED"),
        UNCHECK("UNCHECK"),
        CHECKING("CHECKING")
    }
}
