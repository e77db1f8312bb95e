/*
 * A Luban compression filter that accepts a path only when it is non-empty and does not end in
 * ".gif" in any letter case.
 */
package lover.heart.date.sweet.sweetdate.profile.userinfo

import android.text.TextUtils
import java.util.Locale
import top.zibin.luban.CompressionPredicate

class IconFilter : CompressionPredicate {
    override fun apply(path: String?): Boolean {
        return !TextUtils.isEmpty(path) && !path!!.lowercase(Locale.ROOT).endsWith(".gif")
    }

    companion object{
        val instance = IconFilter()
    }
}
