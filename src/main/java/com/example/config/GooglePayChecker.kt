package com.example.config

/**
 * Google Pay 支付方式判断器
 *
 * 规则：
 * - 当 pendingList 为 null 时 -> false
 * - 当 pendingList 为空列表时 -> true
 * - 当 pendingList 只包含一个字符串且值为 "googlePay" 时 -> true
 * - 其他情况 -> false
 */
object GooglePayChecker {

    /**
     * 判断是否只使用 Google Pay 支付
     *
     * @return true: 只使用 Google Pay 支付
     *         false: 其他情况
     */
    fun isGooglePayOnly(): Boolean {
        // Read once into a local so every branch checks the same list, and so the null check
        // smart-casts it. The "googlePay" match is case-sensitive.
        val pendingList = CommonConfig.Companion.instance.pendingList

        return when {
            // 情况1: pendingList 为 null
            pendingList == null -> false

            // 情况2: pendingList 为空数组/列表
            pendingList.isEmpty() -> true

            // 情况3: pendingList 只包含一个且值是 "googlePay"
            pendingList.size == 1 && pendingList[0] == "googlePay" -> true

            // 其他所有情况
            else -> false
        }
    }
}
