/*
 * Serializable profile list entry holding a type code, icon id, title and description; the
 * companion defines the named type codes.
 */
package lover.heart.date.sweet.sweetdate.profile.entity

import java.io.Serializable

class ProfileItemBean(val type: Int, val icon: Int, val title: String, val desc: String) :
    Serializable {
    companion object {
        val LIKE: Int = 4
        val ENTER: Int = 6
        val FEEDBACK = 5
        val SHARE = 2
        val GOLD = 3
        val SETTING = 1
        val SIGN_IN = 7
        val LOGIN_IN = 8
    }
}
