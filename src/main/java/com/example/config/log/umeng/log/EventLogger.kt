/*
 * Queues analytics events for page shows, clicks, card shows, launches and named tasks, and sends
 * each one through SensorsLogSender.track2 with the app context and an event type. Each public
 * track method only wraps its arguments in a private inner Runnable and hands it to the shared
 * executor. The runnable builds or forwards a JSONObject, sends it, and logs any exception instead
 * of letting it escape while isDebug is false. The launch path reads two persisted flags into
 * in-memory caches and writes them true after the first launch. That is how is_start_new is
 * derived.
 */
package com.example.config.log.umeng.log

import android.os.Build
import android.os.LocaleList
import com.example.config.App2
import com.example.config.CommonConfig
import com.example.config.Logger
import com.example.config.config.AppConfigKeys
import com.example.config.config.ReusableThreadPool
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

class EventLogger {
    @Suppress("ConstantConditionIf")
    companion object {
        private val logTag = "e"
        /**
         * While false, every debug branch below is skipped, and failures are only logged. When
         * true, they are rethrown out of run on the executor thread.
         */
        private val isDebug = false
        private val timeoutMillis = 60000L
        private val threadName = "ui-log-handler"
        /**
         * Config keys for the two persisted booleans behind activeCache and launchedCache; both
         * start false when absent.
         */
        private val ACTIVE_KEY = "has_active"
        private val LAUNCHED_KEY = "has_launched"

        val instance: EventLogger
            get() = InstanceHolder.instance

    }

    /**
     * The JVM initializes this holder the first time instance is read, so the shared logger is
     * created lazily and instance always returns this same object.
     */
    private object InstanceHolder {
        val instance: EventLogger = EventLogger()
    }

    // Flags read lazily from the config and kept for the logger's lifetime
    private var activeCache: Boolean? = null
    private var launchedCache: Boolean? = null

    /**
     * Read once when the logger is built. If it is null then, every runnable's `context ?: throw`
     * lands in its catch and the event is dropped.
     */
    private val context = App2.AppContext.getContext()
    /**
     * All track calls hand their work to this one executor rather than running the send inline on
     * the caller's thread.
     */
    private val executor = ReusableThreadPool(1, timeoutMillis, threadName)

    fun trackCardShow(params: JSONObject) {
        executor.execute(CardShowRunnable(params))
    }

    fun trackClick(params: JSONObject) {
        executor.execute(ClickRunnable(params))
    }

    fun trackPageShow(url: String) {
        executor.execute(PageShowRunnable(url))
    }

    fun trackPageShow(param: JSONObject) {
        executor.execute(PageShowRunnable(param))
    }

    fun trackLaunch() {
        executor.execute(LaunchRunnable())
    }

    /**
     * The caller's params object is not copied. TaskRunnable later adds task_name to that same
     * instance when it runs.
     */
    fun trackTask(name: SensorsLogConst.Tasks, params: JSONObject) {
        executor.execute(TaskRunnable(name, params))
    }

    /**
     * Wraps the value as {"cost_time": value} and routes it through the task path, where task_name
     * is added from REQUEST_TIME_LOG.
     */
    fun trackRequestTime(toString: String) {
        val params = JSONObject()
        try {
            params.put("cost_time", toString)
            instance.trackTask(SensorsLogConst.Tasks.REQUEST_TIME_LOG, params)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Exactly one of pageUrl and pageParams is set, depending on which constructor ran.
     */
    private inner class PageShowRunnable : Runnable {
        private var pageUrl: String? = null
        private var pageParams: JSONObject? = null

        constructor(pageUrl: String) {
            this.pageUrl = pageUrl
        }

        constructor(pageParams: JSONObject) {
            this.pageParams = pageParams
        }

        override fun run() {
            try {
                // A URL-built runnable sends a fresh {page_url: url} object, while a
                // JSONObject-built one sends the caller's object unchanged.
                if (pageParams == null) {
                    val page = JSONObject()
                    page.put(LogKeys.pageUrl, pageUrl)
                    SensorsLogSender.track2(context ?: throw NullPointerException(), SensorsLogSender.Events.PAGE_SHOW, page)
                } else {
                    SensorsLogSender.track2(context ?: throw NullPointerException(), SensorsLogSender.Events.PAGE_SHOW, pageParams!!)
                }
            } catch (e: Exception) {
                Logger.error(logTag, "send page show log error", e)
                if (isDebug) {
                    throw RuntimeException(e)
                }
            }

        }
    }

    /**
     * Sends the LAUNCH event with the launch source, a first-launch flag and a country-language
     * string.
     */
    private inner class LaunchRunnable : Runnable {
        override fun run() {
            checkNewActive()
            val startNew = checkLaunched()
            val params = JSONObject()
            try {
                // On API 24 and later, the first entry of the default LocaleList is used. Older
                // versions fall back to Locale.getDefault().
                val locale: Locale? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    LocaleList.getDefault().get(0)
                } else {
                    Locale.getDefault()
                }

                // The country comes first, so a US English locale gives "US-en". A locale with no
                // country gives "-en".
                val local = locale!!.country + "-" + locale.language
                params.put(LogKeys.launchSource, CommonConfig.getLaunchSource())
                // checkLaunched returns true only on the launch that flips the stored flag, so
                // that launch sends 1 and all later ones send 0.
                params.put(LogKeys.isStartNew, if (startNew) 1 else 0)
                params.put("local", local)

                SensorsLogSender.track2(context ?: throw NullPointerException(), SensorsLogSender.Events.LAUNCH, params)
            } catch (e: Exception) {
                Logger.error(logTag, "send launch log error", e)
                if (isDebug) {
                    throw RuntimeException(e)
                }
            }

        }

        private fun checkNewActive(): Boolean {
            if (null == activeCache) {
                activeCache = AppConfigKeys.ConfigInstance.getBoolean(ACTIVE_KEY, false)
            }
            if (!(activeCache ?: throw NullPointerException())) {
                if (isDebug) {
                    Logger.log(logTag, "[markNewActive] ")
                }
                activeCache = true
                AppConfigKeys.ConfigInstance.putBoolean(ACTIVE_KEY, true)
                return true
            }
            return false
        }

        /**
         * Trace on a fresh install: the stored value is false, so the cache becomes false, is then
         * set true and persisted, and the method returns true. A second call in the same process
         * hits the true cache and returns false. A new process reads true from config and also
         * returns false.
         */
        private fun checkLaunched(): Boolean {
            if (null == launchedCache) {
                launchedCache = AppConfigKeys.ConfigInstance.getBoolean(LAUNCHED_KEY, false)
            }
            if (!(launchedCache ?: throw NullPointerException())) {
                launchedCache = true
                AppConfigKeys.ConfigInstance.putBoolean(LAUNCHED_KEY, true)
                return true
            }
            return false
        }
    }

    private inner class ClickRunnable(private val clickPackage: JSONObject) : Runnable {
        override fun run() {
            try {
                SensorsLogSender.track2(context ?: throw NullPointerException(), SensorsLogSender.Events.CLICK, clickPackage)
                if (isDebug) {
                    Logger.log(logTag, "[card show]: $clickPackage")
                }
            } catch (e: Exception) {
                Logger.error(logTag, "send click log error", e)
                if (isDebug) {
                    throw RuntimeException(e)
                }
            }

        }
    }


    private inner class CardShowRunnable(private val cardShowPackage: JSONObject) : Runnable {
        override fun run() {
            try {
                SensorsLogSender.track2(context ?: throw NullPointerException(), SensorsLogSender.Events.CARD_SHOW, cardShowPackage)
                if (isDebug) {
                    Logger.log(logTag, "[card show]: $cardShowPackage")
                }
            } catch (e: Exception) {
                Logger.error(logTag, "send page show log error", e)
                if (isDebug) {
                    throw RuntimeException(e)
                }
            }

        }
    }

    /**
     * Adds task_name to the caller's own params, overwriting any existing task_name, before
     * sending the TASK event.
     */
    private inner class TaskRunnable(private val task: SensorsLogConst.Tasks, private val params: JSONObject) : Runnable {
        override fun run() {
            try {
                params.put(LogKeys.taskName, task.str)
                SensorsLogSender.track2(context ?: throw NullPointerException(), SensorsLogSender.Events.TASK, params)
                if (isDebug) {
                    val keys = params.keys()
                    val builder = StringBuilder()
                    // Debug output joins every key=value pair of the sent object, each followed by
                    // a newline and tab.
                    while (keys != null && keys.hasNext()) {
                        val key = keys.next()
                        val value = params.get(key)
                        builder.append(key).append("=").append(value).append("\n\t")
                    }
                    Logger.log(logTag, "[task]: " + task.str + " values: \n\t" + builder.toString())
                }
            } catch (e: Exception) {
                e.printStackTrace()
                if (isDebug) {
                    throw RuntimeException(e)
                }
            }

        }
    }

}
