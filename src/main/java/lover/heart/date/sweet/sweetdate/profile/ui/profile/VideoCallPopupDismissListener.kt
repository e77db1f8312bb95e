/*
 * Relays a ViewUtils popup dismissal to the owning ProfileFragment's onPopupDismissed handler.
 */
package lover.heart.date.sweet.sweetdate.profile.ui.profile

import com.example.config.ViewUtils

class VideoCallPopupDismissListener(private val profileFragment: ProfileFragment) : ViewUtils.PopDismissListener {
    override fun onDismiss() {
        profileFragment.onPopupDismissed()
    }
}
