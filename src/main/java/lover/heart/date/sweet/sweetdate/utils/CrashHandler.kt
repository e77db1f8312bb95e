/*
 * Installs itself as the process-wide handler for uncaught exceptions, and on a crash saves the
 * crash time, pauses sound and reports a crash event. It then sends the stack trace plus device
 * details to analytics, writes the same text to a log file, schedules LandingActivity to reopen
 * and kills the process. init must run first, because it stores the context and remembers the
 * previous default handler. Within handleException, collectDeviceInfo fills the shared map before
 * saveCrashLog appends that map to the report. One instance is shared through the companion
 * object.
 */
package lover.heart.date.sweet.sweetdate.utils

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Process
import com.example.config.App2
import com.example.config.CommonConfig
import com.example.config.DeviceId
import com.example.config.DirectoryUtils
import com.example.config.Logger
import com.example.config.SpUtils
import com.example.config.base.SoundPoolManager
import com.example.config.config.AppConfigKeys
import com.example.config.log.umeng.log.EventLogger
import com.example.config.log.umeng.log.SensorsLogConst
import com.umeng.analytics.MobclickAgent
import java.io.File
import java.io.FileOutputStream
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.landing.LandingActivity
import org.json.JSONObject

class CrashHandler private constructor() : Thread.UncaughtExceptionHandler {

    private var context: Context? = null
    /**
     * The default handler that init replaced; it stays null before init or when no default handler
     * was set.
     */
    private var defaultHandler: Thread.UncaughtExceptionHandler? = null
    /**
     * Device details as key/value strings, filled by collectDeviceInfo and read by saveCrashLog.
     * The map lives as long as the singleton, so a later collection overwrites keys with the same
     * name rather than starting empty.
     */
    private val infos: HashMap<String, String> = HashMap()
    /**
     * Used only to build crash log file names, so the names sort by the time of the crash.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")

    /**
     * 初始化
     */
    fun init(context: Context) {
        this.context = context
        // 获取系统默认的UncaughtException处理器
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        // 设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    /**
     * Runs on the thread that crashed. handleException returns false only for a null throwable, so
     * a non-null crash goes through its reporting and then the restart path below.
     */
    override fun uncaughtException(thread: Thread, ex: Throwable) {

        // The crash time in epoch milliseconds is stored first, before any reporting that could
        // itself fail.
        SpUtils.getInstance().putLong2(AppConfigKeys.SpKeys.getCrashKey(), System.currentTimeMillis())
        SoundPoolManager.getInstance().pause()
        if (!handleException(ex) && defaultHandler != null) {
            //如果用户没有处理则让系统默认的异常处理器来处理
            val intent = Intent(App.instance, LandingActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val restartIntent = PendingIntent.getActivity(
                    App.instance,
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            )

            val mgr = App.instance.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            mgr.setWindow(AlarmManager.RTC, System.currentTimeMillis() + 100, 0, restartIntent)

            //结束进程
            defaultHandler!!.uncaughtException(thread, ex)
            Process.killProcess(Process.myPid())
        } else {
            //重新打开应用
            val intent = Intent(App.instance, LandingActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from outside any
            // Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val restartIntent = PendingIntent.getActivity(
                    App.instance,
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            )

            val mgr = App.instance.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // The RTC alarm with a zero-length window fires about 100 ms from now, after the
            // process is gone, and the AlarmManager-held PendingIntent relaunches the app at
            // LandingActivity.
            mgr.setWindow(AlarmManager.RTC, System.currentTimeMillis() + 100, 0, restartIntent)
            // Ends the process directly, without passing the throwable on to the previous handler.
            Process.killProcess(Process.myPid())
        }
    }

    /**
     * 自定义错误处理，收集错误信息 发送错误报告等操作均在此完成.
     *
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private fun handleException(ex: Throwable?): Boolean {
        if (ex == null) {
            return false
        }
        // Sends a crash task event tagged with the current streamId; a failure here is printed and
        // does not stop the log from being saved.
        val jo = JSONObject()
        try {
            jo.put("page_router", CommonConfig.getInstance().streamId)
            EventLogger.instance.trackTask(SensorsLogConst.Tasks.CRASH, jo)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        //收集设备参数信息
        collectDeviceInfo(context)
        //保存日志文件

        saveCrashLog(ex)

         return true
    }

    /**
     * Builds the report text, sends it to Umeng, then writes it to a file; returns the file name,
     * or null when writing fails.
     */
    private fun saveCrashLog(ex: Throwable): String? {
        ex.printStackTrace()
        val sb = StringBuffer()
        val writer = StringWriter()
        val printWriter = PrintWriter(writer)
        ex.printStackTrace(printWriter)
        // After the full trace, each cause in the chain is printed again on its own.
        var cause = ex.cause
        while (cause != null) {
            cause.printStackTrace(printWriter)
            cause = cause.cause
        }
        printWriter.close()
        val result = writer.toString()
        sb.append(result)
        for ((key, value) in infos.entries) {
            sb.append(key + "=" + value + "\n")
        }
        // Reported before the file write, so the analytics copy is sent even if the file cannot be
        // written.
        MobclickAgent.reportError(
            App2.AppContext.getContext(),
            sb.toString()
        )
        try {
            val timestamp = System.currentTimeMillis()
            val time = dateFormat.format(Date())
            // The name has the form crash-<formatted time>-<millis>.log; the millis keep two
            // crashes within the same second in separate files.
            val fileName = "crash-$time-$timestamp.log"
            val path = DirectoryUtils.getDirectory("crash")
            val dir = File(path)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            // The path is the directory string joined directly to the name, so the directory
            // string needs a trailing separator for the file to land inside it.
            val fos = FileOutputStream(path + fileName)
            // use closes the stream even if write throws; the text is encoded as UTF-8.
            fos.use { it.write(sb.toString().toByteArray()) }
            return fileName
        } catch (e: Exception) {
            Logger.error(TAG, "an error occured while writing file...", e)
        }

        return null
    }

    /**
     * 收集设备参数信息
     */
    fun collectDeviceInfo(ctx: Context?) {
        // The version fields are fixed literals rather than read from the installed package.
        infos["versionName"] = "1.0.96"
        infos["versionCode"] = 96.toString()
        infos["udid"] = DeviceId.deviceId
        // Reads every declared field of Build through reflection as a static field (get(null)); a
        // field that throws is logged and skipped, so one bad field does not stop the rest.
        val fields = Build::class.java.declaredFields
        for (field in fields) {
            try {
                field.isAccessible = true
                infos[field.name] = field.get(null).toString()
                Logger.log(TAG, field.name + " : " + field.get(null))
            } catch (e: Exception) {
                Logger.error(TAG, "an error occured when collect crash info", e)
            }
        }
    }

    companion object {

        /** Debug Log tag */
        private const val TAG = "CrashHandler"

        /**
         * Created eagerly with the companion object; call init on it once at startup.
         */
        val instance = CrashHandler()
    }
}
