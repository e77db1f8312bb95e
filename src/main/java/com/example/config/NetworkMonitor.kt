/*
 * Watches connectivity through a ConnectivityManager callback and turns network gains and losses
 * into RxBus events on the "NETWORK_CHANGE" tag; capability, link, blocking and losing changes are
 * only logged. register builds the callback, keeps it in the shared companion field and registers
 * it, and unregister hands that stored callback back to the system service. unregister does
 * nothing until register has stored a callback. Each register call replaces the stored one, so
 * unregister reaches only the latest.
 */
package com.example.config

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import com.example.config.config.ConfigKeys
import com.hwangjr.rxbus.RxBus
import com.umeng.analytics.MobclickAgent

class NetworkMonitor {
    companion object {

        val TAG = "d0"
        /**
         * Shared by every caller; set by register and not cleared by unregister, so a later
         * unregister call passes the same object again.
         */
        var networkCallback: ConnectivityManager.NetworkCallback? = null

        @SuppressLint("MissingPermission")
        fun register(ctx: Context) {
            try {
                val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

                cm?.let {
                    // 创建监听器
                    val builder = NetworkRequest.Builder()
                    // No capabilities or transports are added, so the builder's default request
                    // decides which networks are reported.
                    val networkRequest = builder.build()
                    networkCallback = object : ConnectivityManager.NetworkCallback() {
                        override fun onAvailable(network: Network) {
                            super.onAvailable(network)
                            Logger.log(TAG, "onAvailable")
                            // Subscribers get ConfigKeys.networkAvailable here, and
                            // ConfigKeys.networkUnavailable from onLost and onUnavailable on the
                            // same tag.
                            RxBus.get().post("NETWORK_CHANGE", ConfigKeys.networkAvailable)
                        }

                        // 断开连接 或 切换不同网络时
                        override fun onLost(network: Network) {
                            super.onLost(network)
                            Logger.log(TAG, "onLost")
                            // Called for each lost network, so with two networks up, losing one
                            // posts unavailable even though the other may still be connected.
                            RxBus.get().post("NETWORK_CHANGE", ConfigKeys.networkUnavailable)
                        }

                        // 主动调用断开连接 或 网络异常
                        override fun onUnavailable() {
                            super.onUnavailable()
                            Logger.log(TAG, "onUnavailable")
                            RxBus.get().post("NETWORK_CHANGE", ConfigKeys.networkUnavailable)
                        }

                        // 网络能力变更时
                        override fun onCapabilitiesChanged(
                            network: Network,
                            networkCapabilities: NetworkCapabilities
                        ) {
                            super.onCapabilitiesChanged(network, networkCapabilities)
                            Logger.log(TAG, "onCapabilitiesChanged")
                        }

                        // 网络阻塞状态变更时
                        override fun onBlockedStatusChanged(
                            network: Network,
                            blocked: Boolean
                        ) {
                            super.onBlockedStatusChanged(network, blocked)
                            Logger.log(TAG, "onBlockedStatusChanged")
                        }

                        // 网络即将丢失时
                        override fun onLosing(
                            network: Network,
                            maxMsToLive: Int
                        ) {
                            super.onLosing(network, maxMsToLive)
                            Logger.log(TAG, "onLosing")
                        }


                        // 网络链接属性变更时
                        override fun onLinkPropertiesChanged(
                            network: Network,
                            linkProperties: LinkProperties
                        ) {
                            super.onLinkPropertiesChanged(network, linkProperties)
                            Logger.log(TAG, "onLinkPropertiesChanged")
                        }
                    }
                    networkCallback?.let {
                        cm.registerNetworkCallback(networkRequest, it)
                    }
                }
            } catch (e: Exception) {
                // Failures are reported to the analytics SDK instead of thrown; if registering
                // itself threw, networkCallback already holds the unregistered callback.
                MobclickAgent.reportError(ctx, e)
            }
        }

        fun unregister(ctx: Context) {
            // Errors from the service, such as a callback the system never registered, are
            // swallowed.
            networkCallback?.let {
                try {
                    (ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager?)?.unregisterNetworkCallback(
                        it
                    )
                } catch (_: Exception) {
                }
            }
        }
    }
}
