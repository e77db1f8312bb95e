package com.example.other.profile

import com.example.config.model.Girl
import com.example.config.model.VideoCallBean

/**
 * Profile values default to authorId "0" and gender "female" until a bind call supplies them.
 */
class GirlProfile {
    var authorId = "0"
        private set
    var nickname: String? = null
        private set

    var avatarList: ArrayList<Girl.AvatarBean>? = null
        get() {
            val list = field
            return if (null == list || list.isEmpty()) defaultAvatarList else list
        }
        private set

    var age = 0
        private set
    /**
     * This is the only property writable from outside the class.
     */
    var description: String? = null

    var gender: String = "female"
        private set

    var locale: String? = null
        private set
    var coinsPerMin: Int? = null
        private set
    private val defaultAvatarList: ArrayList<Girl.AvatarBean> = arrayListOf(Girl.AvatarBean("", 0, 0))

    /**
     * Fills the profile from a full [Girl]; values the girl does not have are left as they are.
     */
    fun bindGirl(girl: Girl) {
        girl.nickname?.let { nickname = it }
        // Age is always overwritten, unlike the optional fields, which keep their earlier values.
        age = girl.age
        girl.authorId?.let { authorId = it }
        girl.avatarList?.let { avatarList = it }
        girl.description?.let { description = it }
        girl.gender?.let { gender = it }
        girl.locale?.let { locale = it }
        girl.coinsPerMin?.let { coinsPerMin = it.toInt() }
    }

    /**
     * Fills the profile from a [VideoCallBean]; values the bean does not have are left as they are.
     */
    fun bindVideoCall(videoCallBean: VideoCallBean) {
        videoCallBean.nickname?.let { nickname = it }
        // coinsPerMin is not touched here, so it keeps any value set by bindGirl.
        age = videoCallBean.age
        videoCallBean.girlId?.let { authorId = it }
        videoCallBean.avatarList?.let { avatarList = it }
        videoCallBean.desc?.let { description = it }
        videoCallBean.gender?.let { gender = it }
        videoCallBean.locale?.let { locale = it }
    }
}
