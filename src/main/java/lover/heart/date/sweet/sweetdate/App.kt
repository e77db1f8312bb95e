package lover.heart.date.sweet.sweetdate

import android.app.Application
import com.example.config.App2
import com.example.other.CallNotifier
import com.example.config.DirectoryUtils
import com.example.config.log.umeng.log.SensorsLogUtils
import com.example.config.model.util.GreenDaoManager
import com.tencent.mmkv.MMKV
import lover.heart.date.sweet.sweetdate.utils.CrashHandler

/** The Application: sets up the context holder, the storage folders, the settings store, the database, the logging SDKs and the crash handler. */
class App : Application() {
    companion object {
        lateinit var instance: App
            private set
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        App2.AppContext.init(this)
        DirectoryUtils.initRootPath(this)
        MMKV.initialize(this)
        GreenDaoManager.getInstance()
        SensorsLogUtils.initSensors(this)
        CallNotifier.install()
        CrashHandler.instance.init(this)
    }

    /** A user needs to log in while no login user id is stored (the login screen stores it). */
    fun userNeedLogin(): Boolean = App2.AppContext.user.isNullOrEmpty()
}
