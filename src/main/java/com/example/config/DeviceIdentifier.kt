/*
 * Derives a device identifier by trying sources in turn: the telephony device ID when
 * READ_PHONE_STATE is granted, then a Wi-Fi MAC address or random UUID, then ANDROID_ID, then a
 * fresh UUID. The MAC comes from the network interface list or WifiManager, and a random UUID
 * stands in when neither gives a usable address. getUniqueDeviceId prefixes the chosen value with
 * the package name, MD5-hashes it and stores it under the config device-ID key. hasPermission
 * gates both the telephony and WifiManager reads.
 */
package com.example.config

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.example.config.config.AppConfigKeys
import java.io.IOException
import java.net.NetworkInterface
import java.util.Locale
import java.util.UUID

object DeviceIdentifier {

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private fun getWifiMacFromInterfaces(): String? {
        try {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            while (interfaces.hasMoreElements()) {
                val ni = interfaces.nextElement()
                // Only interfaces named wlan0 or eth0 are considered, and the first one with a
                // non-empty hardware address wins.
                if (ni.name != "wlan0" && ni.name != "eth0") continue
                val hardwareAddress = ni.hardwareAddress
                if (hardwareAddress == null || hardwareAddress.isEmpty()) continue
                val buf = StringBuilder()
                // Each byte becomes two hex digits plus a colon; e.g. bytes 0x1A, 0x2B give
                // "1A:2B:", then the trailing colon is removed and the result is lowercased to
                // "1a:2b".
                for (b in hardwareAddress) buf.append(String.format("%02X:", b))
                if (buf.isNotEmpty()) buf.deleteCharAt(buf.length - 1)
                return buf.toString().lowercase(Locale.getDefault())
            }
        } catch (ignored: Throwable) {
        }
        return null
    }

    @SuppressLint("MissingPermission")
    private fun getWifiMacAddress(context: Context?): String {
        if (context == null) return ""
        try {
            val wm = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            if (hasPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
                val wi: WifiInfo = wm.connectionInfo
                return wi.macAddress
            }
        } catch (ignored: Throwable) {
        }
        return ""
    }

    /**
     * 检查指定的权限是否已授权。
     * 1.反射调用 Context 的 checkSelfPermission 查看权限
     * 2.调用 PackageManager 的 checkPermission 查看权限
     *
     * @param context
     * @param permission 必传，需要检查的权限
     * @return 正常 true, 异常 false
     */
    fun hasPermission(context: Context?, permission: String): Boolean {
        if (context == null) return false
        // On API 23 and up, Context.checkSelfPermission is called by reflection, and any
        // reflection failure falls through to false. Below 23, PackageManager.checkPermission for
        // this package name is used instead.
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                val clazz = Class.forName("android.content.Context")
                val checkSelfPermission = clazz.getDeclaredMethod(
                    "checkSelfPermission",
                    String::class.java
                )
                val result = checkSelfPermission.invoke(context, permission)
                return result as Int == PackageManager.PERMISSION_GRANTED
            } catch (ignore: Throwable) {
            }
        } else {
            val checkPermission = context.packageManager
                .checkPermission(permission, context.packageName)
            return checkPermission == PackageManager.PERMISSION_GRANTED
        }
        return false
    }

    fun getMacOrRandomId(context: Context?): String? {
        if (context == null) return ""
        // Before Android M the WifiManager address is tried first. From M on, the interface list
        // is read first, and WifiManager is asked only when that yields nothing.
        var mac = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            getWifiMacAddress(context)
        else
            getWifiMacFromInterfaces()
        if (TextUtils.isEmpty(mac)) {
            mac = getWifiMacAddress(context)
            // An empty address or this fixed address is replaced by a 32-character dashless UUID.
            // As a result, with a non-null context this method does not return an empty string.
            if (TextUtils.isEmpty(mac) || "02:00:00:00:00:00" == mac) {
                mac = UUID.randomUUID().toString().replace("-", "")
            }
        }
        return mac
    }

    @SuppressLint("HardwareIds", "MissingPermission")
    fun getUniqueDeviceId(context: Context): String? {
        var uniqueId: String? = null

        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            try {
                uniqueId = tm.deviceId
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // getMacOrRandomId runs even when a telephony ID was found, but its value is used only if
        // uniqueId is still empty.
        val randId = getMacOrRandomId(context)
        if (TextUtils.isEmpty(uniqueId)) {
            uniqueId = randId
        }
        if (TextUtils.isEmpty(uniqueId)) {
            try {
                uniqueId = Settings.System.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        if (uniqueId == null || uniqueId.isEmpty()) {
            uniqueId = UUID.randomUUID().toString().replace("-", "")
        }
        try {
            // The package name is prepended before hashing. For example, package "a.b" and ID
            // "123" hash the string "a.b123". The hash is stored in the config store here, and
            // DeviceId stores it again afterwards.
            uniqueId = Md5Hasher.md5(App2.AppContext.getContext().packageName + uniqueId)
            AppConfigKeys.ConfigInstance.putValue(AppConfigKeys.StoreKeys.deviceIdKey(), uniqueId)

        } catch (e: IOException) {
            e.printStackTrace()
        }

        return uniqueId
    }
}
