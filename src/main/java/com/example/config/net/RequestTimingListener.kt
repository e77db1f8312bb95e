/*
 * Records how long each stage of an OkHttp call takes and, for selected calls, reports the
 * collected timings. The companion factory creates one listener per Call, giving it a rising id
 * and a start timestamp. Each event override passes its event name to recordEvent, which appends a
 * "seconds-event;" entry to the listener's own StringBuilder. When the call ends or fails, the log
 * line is printed, and if logging is enabled it is handed to EventLogger five seconds later.
 */
package com.example.config.net

import com.example.config.Logger
import com.example.config.ThreadUtils
import com.example.config.log.umeng.log.EventLogger

import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong

import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.HttpUrl
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response

/**
 * The url is only read in init to start the log line, so it is not kept as a field.
 */
class RequestTimingListener
/**
 * 请求耗时事件监听器
 *
 * @param startTime 请求开始时间
 * @param logEnabled 是否记录统计日志
 */(
    /** 请求编号  */
    private val callId: Long, url: HttpUrl, private val startTime: Long,
    /** 是否记录统计日志  */
    private val logEnabled: Boolean
) : EventListener() {
    /** 记录统计日志  */
    private val log: StringBuilder

    companion object {
        /** 事件监听器工厂  */
        private val FACTORY: EventListener.Factory = object : EventListener.Factory {
            /** 请求编号生成器  */
            private val callCounter: AtomicLong =
                AtomicLong(1)

            // Ids start at 1, and getAndIncrement keeps them unique even when calls are created on
            // several threads at once.
            override fun create(call: Call): EventListener {
                val callId = callCounter.getAndIncrement()
                // The check is a plain, case-sensitive substring match on the full URL string, so
                // only matching calls are ever reported.
                val enabled = call.request().url.toString().contains("index/tab/load")
                // The start time is taken here, so every later offset is measured from the moment
                // the listener is created.
                return RequestTimingListener(
                    callId, call.request().url, System.nanoTime(), enabled
                )
            }
        }

        /**
         * Every caller gets the same factory instance, so they all share one id counter.
         */
        val factory: EventListener.Factory
            get() = FACTORY
    }

    init {
        // The line starts as "url id:", for example "…/index/tab/load 7:". The app_start entry
        // then records the small gap between the factory call and this constructor.
        log = StringBuilder(url.toString())
            .append(" ")
            .append(callId)
            .append(":")

        // 记录 app_start 时间项
        log.append(String.format(Locale.CHINA, "%.3f-%s", (System.nanoTime() - startTime) / 1e9, "app_start"))
            .append(";")
    }

    /**
     * 记录请求事件
     *
     * @param event 请求事件名称
     */
    private fun recordEvent(event: String) {
        // Offsets are in nanoseconds and printed as seconds with three decimals. For example,
        // 1_234_567_890 ns becomes "1.235-dnsEnd;".
        val time = System.nanoTime() - startTime
        Logger.log("request_time", "recordEventLog: $event")
        log.append(String.format(Locale.CHINA,"%.3f-%s", time / 1e9, event)).append(";")
        // Only these two terminal names, compared ignoring case, trigger reporting. A renamed
        // event string would stop the report.
        if ("callEnd".equals(
                event,
                ignoreCase = true
            ) || "callFailed".equals(
                event,
                ignoreCase = true
            )
        ) {
            // With logging disabled, the timings only build up in memory and are dropped with the
            // listener.
            if (logEnabled) {
                Logger.log("request_time_log", "recordEventLog: $log")
                // log.toString() runs when the Runnable executes, so any entry added during the
                // 5000 ms delay is included in the report.
                ThreadUtils.postDelayed(Runnable {
                    EventLogger.instance.trackRequestTime(
                        log.toString()
                    )
                }, 5000)
            }
        }
    }

    // Each override calls super first and then records a fixed name. The name passed here must
    // stay "callEnd" to trigger the report.
    override fun callEnd(call: Call) {
        super.callEnd(call)
        recordEvent("callEnd")
    }

    // A failed call triggers the same delayed report as a successful one.
    override fun callFailed(call: Call, ioe: IOException) {
        super.callFailed(call, ioe)
        recordEvent("callFailed")
    }

    override fun callStart(call: Call) {
        super.callStart(call)
        recordEvent("callStart")
    }

    // The nullable protocol is ignored, so the entry is written even when no protocol was
    // negotiated.
    override fun connectEnd(
        call: Call,
        address: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?
    ) {
        super.connectEnd(call, address, proxy, protocol)
        recordEvent("connectEnd")
    }

    override fun connectFailed(
        call: Call,
        address: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?,
        ioe: IOException
    ) {
        super.connectFailed(call, address, proxy, protocol, ioe)
        recordEvent("connectFailed")
    }

    override fun connectStart(call: Call, address: InetSocketAddress, proxy: Proxy) {
        super.connectStart(call, address, proxy)
        recordEvent("connectStart")
    }

    override fun connectionAcquired(call: Call, connection: Connection) {
        super.connectionAcquired(call, connection)
        recordEvent("connectionAcquired")
    }

    override fun connectionReleased(call: Call, connection: Connection) {
        super.connectionReleased(call, connection)
        recordEvent("connectionReleased")
    }

    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        super.dnsEnd(call, domainName, inetAddressList)
        recordEvent("dnsEnd")
    }

    override fun dnsStart(call: Call, domainName: String) {
        super.dnsStart(call, domainName)
        recordEvent("dnsStart")
    }

    override fun requestBodyEnd(call: Call, byteCount: Long) {
        super.requestBodyEnd(call, byteCount)
        recordEvent("requestBodyEnd")
    }

    override fun requestBodyStart(call: Call) {
        super.requestBodyStart(call)
        recordEvent("requestBodyStart")
    }

    override fun requestHeadersEnd(call: Call, request: Request) {
        super.requestHeadersEnd(call, request)
        recordEvent("requestHeadersEnd")
    }

    override fun requestHeadersStart(call: Call) {
        super.requestHeadersStart(call)
        recordEvent("requestHeadersStart")
    }

    override fun responseBodyEnd(call: Call, byteCount: Long) {
        super.responseBodyEnd(call, byteCount)
        recordEvent("responseBodyEnd")
    }

    override fun responseBodyStart(call: Call) {
        super.responseBodyStart(call)
        recordEvent("responseBodyStart")
    }

    override fun responseHeadersEnd(call: Call, response: Response) {
        super.responseHeadersEnd(call, response)
        recordEvent("responseHeadersEnd")
    }

    override fun responseHeadersStart(call: Call) {
        super.responseHeadersStart(call)
        recordEvent("responseHeadersStart")
    }

    // The handshake may be null, and it is not inspected.
    override fun secureConnectEnd(call: Call, handshake: Handshake?) {
        super.secureConnectEnd(call, handshake)
        recordEvent("secureConnectEnd")
    }

    override fun secureConnectStart(call: Call) {
        super.secureConnectStart(call)
        recordEvent("secureConnectStart")
    }
}
