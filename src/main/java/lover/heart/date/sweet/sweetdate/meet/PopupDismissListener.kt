/*
 * When a popup closes, stores false under the area-tips preference key, so a later read of it with
 * default true gets false.
 */
package lover.heart.date.sweet.sweetdate.meet

import android.widget.PopupWindow
import com.example.config.SpUtils
import com.example.config.config.AppConfigKeys

 object  PopupDismissListener: PopupWindow.OnDismissListener{
    override fun onDismiss() {
        SpUtils.getInstance()
            .putBoolean2(AppConfigKeys.ApiConfig.showAreaTipsKey(),false)
    }
 }
