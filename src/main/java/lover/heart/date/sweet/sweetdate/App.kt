package lover.heart.date.sweet.sweetdate

import android.app.Application
import com.example.config.App2
import com.example.other.CallNotifier
import com.example.config.DirectoryUtils
import com.example.config.SpUtils
import com.example.config.config.AppConfigKeys
import com.example.config.log.umeng.log.SensorsLogUtils
import com.example.config.model.util.GreenDaoManager
import com.tencent.mmkv.MMKV

/** The Application: sets up the context holder, the storage folders, the settings store, the database and the logging SDKs. */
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
    }

    /** A user needs to log in while no session token is stored. */
    fun userNeedLogin(): Boolean =
        SpUtils.getInstances().getString(AppConfigKeys.ApiConfig.getTokenKey(), "").isNullOrEmpty()
}
