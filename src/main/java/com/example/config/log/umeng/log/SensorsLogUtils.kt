/*
 * Starts the analytics SDK and keeps its server URL in step with SensorsLogConfig. initSensors
 * calls startWithConfigOptions before any sharedInstance call. It then turns off SDK logging, sets
 * the debug mode, enables auto-tracking of app start and end plus crash tracking, and identifies
 * the user by device id. After that it copies the stored pay-user flag into CommonConfig and
 * registers super properties. registerSuperProperties2 builds one JSONObject of version, product,
 * account, pay-user and optional referrer values. updateServerUrl changes the host only when it
 * differs, then pushes the rebuilt URL to the SDK.
 */
package com.example.config.log.umeng.log

import android.content.Context
import com.example.config.App2
import com.example.config.CommonConfig
import com.example.config.DeviceId
import com.example.config.Logger
import com.example.config.SpUtils
import com.example.config.config.AppConfigKeys
import com.sensorsdata.analytics.android.sdk.SAConfigOptions
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONException
import org.json.JSONObject

object SensorsLogUtils {
    fun initSensors(context: Context) {
        val saConfigOptions =
            SAConfigOptions(SensorsLogConfig.url)
        // Turns off the SDK's own logging, independent of the debug mode set below.
        saConfigOptions.enableLog(false)
        SensorsDataAPI.startWithConfigOptions(context, saConfigOptions)
        SensorsDataAPI.sharedInstance().setDebugMode(SensorsLogConfig.debugMode)
        // If auto-track, crash tracking or identify throws, the stack trace is printed and init
        // still continues to the pay-user and super-property steps.
        try {
            // 打开自动采集, 并指定追踪哪些 AutoTrack 事件
            val eventTypeList: MutableList<SensorsDataAPI.AutoTrackEventType> =
                ArrayList()
            eventTypeList.add(SensorsDataAPI.AutoTrackEventType.APP_START)
            eventTypeList.add(SensorsDataAPI.AutoTrackEventType.APP_END)

            SensorsDataAPI.sharedInstance().enableAutoTrack(eventTypeList)
            // 开启 crash 日志收集
            SensorsDataAPI.sharedInstance().trackAppCrash()
            SensorsDataAPI.sharedInstance(context).identify(
                DeviceId.deviceId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The pay-user flag is read under the key from AppConfigKeys and defaults to false when
        // absent. It is pushed into CommonConfig before the super properties are built.
        val isPayUser = SpUtils.getInstances().getBoolean(AppConfigKeys.ConfigInstance.getPayUserKey(), false)
        CommonConfig.getInstance().updatePayUser(isPayUser)
        registerSuperProperties2()
    }

    fun registerSuperProperties2() {
        try {
            val properties = JSONObject()
            properties.put(
                LogKeys.appVersionCode,
                96
            )
            properties.put(
                LogKeys.appVersionName,
                96
            )
            properties.put(
                    LogKeys.product,
                    "UMeet"
            )
            properties.put(LogKeys.accountId, DeviceId.deviceId)
            properties.put(LogKeys.payUser, CommonConfig.getInstance().isChatEnabled)
            // When the stored referrer is null or blank, install_referrer is left out entirely
            // rather than sent empty.
            val referrer = SpUtils.getInstances().getString(AppConfigKeys.SpKeys.getInstallReferrerKey(), AppConfigKeys.SpKeys.getInstallReferrerDefault());

            if (!referrer.isNullOrBlank()) {
                properties.put(LogKeys.installReferrer, SpUtils.getInstances().getString(AppConfigKeys.SpKeys.getInstallReferrerKey(), AppConfigKeys.SpKeys.getInstallReferrerDefault()));
            }
            // Any failure from building or registering the properties is caught and printed, so
            // callers never see an exception.
            SensorsDataAPI.sharedInstance(App2.AppContext.getContext())
                .registerSuperProperties(properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun updateServerUrl(serverUrl: String?) {
        Logger.log("SensorsLogUtils", "updateServerURL $serverUrl")
        // A null URL or the current host is a no-op. Otherwise host must change first, because url
        // is rebuilt from host when it is read.
        if (serverUrl != null && serverUrl != SensorsLogConfig.host) {
            SensorsLogConfig.host = serverUrl
            SensorsDataAPI.sharedInstance().setServerUrl(SensorsLogConfig.url)
        }
    }
}
