/*
 * Maps gift names to drawable resources and finds gifts by id. Lookups by id search CommonConfig's
 * giftList first and backupGiftList second. An id or name that is not found falls back to the
 * ferrari drawable, while findGiftById returns null instead.
 */
package com.example.config

import com.example.config.model.gift.GiftModel

object GiftResolver {
    /**
     * Matching is exact and case-sensitive, so null or any unlisted name, such as "Flower", yields
     * R.drawable.ferrari.
     */
    fun giftIconRes(name: String?): Int = when (name) {
        "flower" -> R.drawable.penghua
        "ferrari" -> R.drawable.ferrari
        "plane" -> R.drawable.gift_airplane
        "cannon" -> R.drawable.gift_cannon
        "castle" -> R.drawable.castle
        "crown" -> R.drawable.gift_headwear
        "ball" -> R.drawable.laser_ball
        "yacht" -> R.drawable.yacht
        "shoes" -> R.drawable.crystal_shoes
        "villa" -> R.drawable.bieshu
        "handbag" -> R.drawable.gift_handbag
        "banana" -> R.drawable.gift_banana
        "ring" -> R.drawable.ring
        else -> R.drawable.ferrari
    }

    /**
     * Returns on the first match, so giftList wins over backupGiftList when both hold the id. A
     * null list is skipped.
     */
    fun giftIconResById(id: Long): Int {
        val list = CommonConfig.instance.giftList
        list?.forEach { g ->
            if (g.id == id) return giftIconRes(g.name)
        }
        val backup = CommonConfig.instance.backupGiftList
        backup?.forEach { g ->
            if (g.id == id) return giftIconRes(g.name)
        }
        return R.drawable.ferrari
    }

    /**
     * Uses the same search order as giftIconResById but returns the model itself.
     */
    fun findGiftById(id: Long): GiftModel? {
        val list = CommonConfig.instance.giftList
        list?.forEach { g ->
            if (g.id == id) return g
        }
        val backup = CommonConfig.instance.backupGiftList
        backup?.forEach { g ->
            if (g.id == id) return g
        }
        return null
    }
}
