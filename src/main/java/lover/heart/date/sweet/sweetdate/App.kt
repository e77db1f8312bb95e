package lover.heart.date.sweet.sweetdate

import android.app.Application
import com.example.config.App2
import com.example.config.CommonConfig
import com.example.other.CallNotifier
import com.example.config.DirectoryUtils
import com.example.config.log.umeng.log.SensorsLogUtils
import com.example.config.model.util.GreenDaoManager
import com.tencent.mmkv.MMKV
import im.zego.zegoexpress.ZegoExpressEngine
import im.zego.zegoexpress.constants.ZegoScenario
import lover.heart.date.sweet.sweetdate.utils.CrashHandler

/**
 * The Application: sets up the context holder, the storage folders, the settings store, the database, the logging SDKs,
 * the Zego engine (its events go through the forwarder to the app's room handler, and the user is logged into the own
 * room, where the server's commands arrive) and the crash handler.
 */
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
        ZegoExpressEngine.createEngine(CommonConfig.instance.filterRegionInfo, CommonConfig.instance.userId3, false, ZegoScenario.GENERAL, this, null)
        CommonConfig.instance.setZegoEventHandler(CommonConfig.instance.zegoHandler)
        CommonConfig.instance.loginZegoRoom()
        CrashHandler.instance.init(this)
    }

    /** A user needs to log in while no login user id is stored (the login screen stores it). */
    fun userNeedLogin(): Boolean = App2.AppContext.user.isNullOrEmpty()
}
