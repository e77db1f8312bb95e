package com.example.config.base

/**
 * Answers of the pay dialogs: the user's choice in the dialog, and, for a callback registered
 * with [register], the result of the purchase that follows (delivered by BillingRepository).
 */
interface PayCallback {
    fun onPaySuccess() {}
    fun onPayFailed() {}
    fun onPayClose() {}
    fun onPayConfirmed() {}
    fun onPayCancelled() {}
    fun onCancel() {}
    fun onConfirm() {}
    fun onFirstChoice() {}
    fun onSecondChoice() {}

    companion object {
        private val waiting = LinkedHashSet<PayCallback>()

        /** [callback] hears the result of the next purchase. */
        @JvmStatic
        fun register(callback: PayCallback) {
            synchronized(waiting) { waiting.add(callback) }
        }

        @JvmStatic
        fun unregister(callback: PayCallback) {
            synchronized(waiting) { waiting.remove(callback) }
        }

        /** Tells every registered callback how the purchase ended; each decides itself whether to stay. */
        @JvmStatic
        fun dispatchResult(success: Boolean) {
            val now = synchronized(waiting) { ArrayList(waiting) }
            for (callback in now) {
                if (success) callback.onPaySuccess() else callback.onPayFailed()
            }
        }
    }
}
