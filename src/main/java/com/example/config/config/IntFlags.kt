package com.example.config.config

/**
 * The getters return Int, not Boolean, so callers compare against 1 and 0.
 */
object IntFlags {

    val one get() = ONE

    val zero get() = ZERO

    /** Row type of a girl's card in the recommend lists. */
    val ITEM_TYPE_NORMAL get() = ZERO

    /** Row type of the party banner in the recommend lists (RecommendAdapter binds nothing for it). */
    val ITEM_TYPE_BANNER get() = ONE

    val other get() = ONE

    private val ONE = 1

    private val ZERO = 0
}
