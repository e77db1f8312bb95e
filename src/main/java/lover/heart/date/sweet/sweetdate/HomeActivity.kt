package lover.heart.date.sweet.sweetdate

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.example.config.LinkClickUtils
import com.example.config.ThreadUtils
import com.example.config.base.BaseActivity
import com.example.config.config.RoutePaths
import com.example.config.model.GirlList
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import lover.heart.date.sweet.sweetdate.home.HomeFragment
import lover.heart.date.sweet.sweetdate.view.hotgirl.HotGirlsDialog

/**
 * The home screen after the landing and the guide: it hosts [HomeFragment], handing it the launch
 * extras as its arguments. A push tap's link ("uri_data") opens the tab or screen it names.
 */
class HomeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        if (savedInstanceState == null) {
            val fragment = HomeFragment()
            fragment.arguments = intent.extras
            supportFragmentManager.beginTransaction().replace(R.id.home_container, fragment).commitNow()
            openPushLink()
        }
    }

    /** A push tap while this screen is open (it is singleTask) opens its link here, not in a second Home. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        openPushLink()
    }

    /**
     * The bus delivers after this screen is up, so the tabs exist by then. The paths of the home
     * tabs are posted here as LinkClickUtils posts them, without its closing of the screen on top
     * (this one); other paths go through LinkClickUtils.
     */
    private fun openPushLink() {
        val link = intent.getStringExtra("uri_data") ?: return
        val uri = Uri.parse(link)
        when (uri.path) {
            RoutePaths.matchPath -> RxBus.get().post("SHOW_MSG_LIST", "match")
            RoutePaths.messageChatListPath -> RxBus.get().post("SHOW_MSG_LIST", "msg")
            RoutePaths.messageLikeMeListPath -> RxBus.get().post("SHOW_MSG_LIST", "msg_lkme")
            RoutePaths.accountPath -> RxBus.get().post("PUSH_NOTIFICATION_PROFILE", "account")
            RoutePaths.indexTabPath -> uri.getQueryParameter("tab")?.takeIf { it.isNotBlank() }
                ?.let { RxBus.get().post("PUSH_NOTIFICATION_INDEX_TAB", it) }
            else -> ThreadUtils.post { LinkClickUtils.handleDeepLink(packageName, link) }
        }
    }

    /** The hot girls the server picked for the user, offered in their dialog. */
    @Subscribe(tags = [Tag("SHOW_HOT_GIRL")], thread = EventThread.MAIN_THREAD)
    fun showHotGirls(list: GirlList) {
        val girls = list.itemList
        if (girls.isNullOrEmpty() || isFinishing || supportFragmentManager.isStateSaved) return
        HotGirlsDialog.newInstance(girls).show(supportFragmentManager, "HotGirlsDialog")
    }
}
