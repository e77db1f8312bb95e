/*
 * Keeps one device identifier for the process. On first access it is read from the config store.
 * Only when that read is empty is it derived through DeviceIdentifier and then written to both
 * SpUtils and the config store, so later launches reuse the same value.
 */
package com.example.config

import android.text.TextUtils
import com.example.config.config.AppConfigKeys
import java.util.UUID

object DeviceId {
    var deviceId = AppConfigKeys.ConfigInstance.getValue(AppConfigKeys.StoreKeys.deviceIdKey(), "").toString()
        private set

    init {
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = DeviceIdentifier.getUniqueDeviceId(App2.AppContext.getContext()).toString()
            // A derived value equal to this fixed hash is discarded. It is replaced by an MD5 of a
            // dashless random UUID, or by the current time in milliseconds if hashing fails or
            // yields null.
            if ("0f607264fc6318a92b9e13c65db7cd3c" == deviceId) {
                val uuid = UUID.randomUUID().toString().replace("-", "")
                deviceId = try {
                    Md5Hasher.md5(uuid) ?: throw NullPointerException()
                } catch (e: Exception) {
                    e.printStackTrace()
                    System.currentTimeMillis().toString()
                }
            }
            SpUtils.getInstance().putString2(AppConfigKeys.ApiConfig.spDeviceIdKey(), deviceId)
            AppConfigKeys.ConfigInstance.putValue(AppConfigKeys.StoreKeys.deviceIdKey(), deviceId)
        }
    }
}
