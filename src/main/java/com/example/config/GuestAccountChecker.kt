package com.example.config

import com.example.config.config.AppConfigKeys
import java.util.Locale

/**
 * 游客账号创建判断器
 *
 * 规则：
 * - 距上次记录的时间不足5分钟时 -> true
 * - 否则 CommonConfig 中的 countryCode 或 guestName 为空白时 -> false
 * - 否则 guestName 与通过 deviceId 生成的游客名称相同时 -> false，不同时 -> true
 */
object GuestAccountChecker {

    /**
     * 判断是否应该创建游客账号
     *
     * @return true: 创建游客账号
     *         false: 不创建游客账号
     */
    fun shouldCreateGuest(): Boolean {
        val lastTime = SpUtils.getInstances().getLong(AppConfigKeys.inner.apiConfig.offsetKey)
        val elapsed = System.currentTimeMillis() - lastTime
        // 5 * 60_000 is 300000 ms, or 5 minutes. Within that window the result is always true,
        // whatever the stored names are.
        return if (elapsed >= 5 * 60_000) {
            if (CommonConfig.Companion.instance.countryCode.isBlank() || CommonConfig.Companion.instance.guestName.isBlank()){
                false
            }else{
                val lastName = CommonConfig.Companion.instance.guestName
                // Throws if deviceId has fewer than 6 characters. For example, "abc123xyz" gives
                // "Guest_ABC123".
                val currentName = "Guest_"+DeviceId.deviceId.substring(0,6).uppercase(Locale.getDefault())
                lastName != currentName
            }
        } else {
            true
        }
    }

}
