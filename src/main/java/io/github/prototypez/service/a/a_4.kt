package io.github.prototypez.service.a

import android.content.Intent
import com.example.config.App2
import com.example.other.chat.detail.ChatDetailActivity

/**
 * Cross-module router of the app's deep links (LinkClickUtils): web pages, the chat with a girl,
 * the relation list.
 */
object a_4 {

    /** Opens [url] in the app's web page; [packageName] is the app the link was made for. */
    @JvmStatic
    fun c(packageName: String?, url: String?) {
        val context = App2.AppContext.getTopActivity() ?: return
        val intent = Intent().setClassName(context, "com.example.config.web.WebActivity")
        intent.putExtra("URL", url)
        context.startActivity(intent)
    }

    /** True when a link to [path] cannot be routed now (no screen of the app is open). */
    @JvmStatic
    fun a(path: String): Boolean = App2.AppContext.getTopActivity() == null

    /** Opens the chat with girl [userId]. */
    @JvmStatic
    fun d(userId: String) {
        val context = App2.AppContext.getTopActivity() ?: return
        val intent = Intent(context, ChatDetailActivity::class.java)
        intent.putExtra(ChatDetailActivity.getIdKey(), userId)
        context.startActivity(intent)
    }

    /** Opens the list of the user's relations. */
    @JvmStatic
    fun b() {
        val context = App2.AppContext.getTopActivity() ?: return
        context.startActivity(Intent().setClassName(context, "com.example.other.relation.RelationListActivity"))
    }
}
