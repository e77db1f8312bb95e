package com.example.other.gift

/** The gift banner queue: gifts wait until one of the banner slots (GiftLoader) is free. */
class StreamInfo {
    private val loaders = ArrayList<GiftLoader>()
    private val waiting = ArrayDeque<GiftMessage>()

    fun addGiftLoader(loader: GiftLoader) {
        loaders.add(loader)
        loader.setOnFreeListener { next() }
    }

    fun addGift(message: GiftMessage) {
        waiting.addLast(message)
        next()
    }

    /** Gifts not shown yet. */
    fun pendingCount(): Int = waiting.size

    private fun next() {
        while (waiting.isNotEmpty()) {
            val free = loaders.firstOrNull { !it.isBusy } ?: return
            free.show(waiting.removeFirst())
        }
    }
}
