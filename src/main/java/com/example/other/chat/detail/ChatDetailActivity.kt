package com.example.other.chat.detail

import android.os.Bundle
import com.example.config.base.BasePayActivity
import com.example.other.R

/**
 * The conversation screen: hosts ChatFragment with the intent's extras as its arguments. Callers
 * put the extras under the keys below (the ones ChatFragment reads).
 */
class ChatDetailActivity : BasePayActivity() {

    private var fragment: ChatFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chat_detail_activity)
        fragment = supportFragmentManager.findFragmentById(R.id.container) as? ChatFragment
        if (fragment == null) {
            val chat = ChatFragment.newInstance(intent.extras, intent.getStringExtra(getSourceKey()))
            supportFragmentManager.beginTransaction().replace(R.id.container, chat).commitNow()
            fragment = chat
        }
    }

    /** The gift panel closes first; then the page. */
    override fun onBackPressed() {
        if (fragment?.handleBackPressed() == true) return
        super.onBackPressed()
    }

    companion object {
        /** The girl's author id (String). */
        fun getIdKey() = ChatFragment.param1Key
        fun getNicknameKey() = ChatFragment.param2Key
        fun getAvatarKey() = ChatFragment.param3Key
        /** The conversation's chat id or index (Int). */
        fun getChatIdKey() = ChatFragment.param10Key
        /** The page that opened the chat (String); a non-empty one gets result 4939 back. */
        fun getSourceKey() = "from"
        /** The Girl (Serializable). */
        fun getGirlKey() = "data"
        /** Int. */
        fun getAgeKey() = "age"
        fun getLocaleKey() = ChatFragment.localeKey
        fun getDescriptionKey() = ChatFragment.descKey
        /** The girl's type ("real", "mock", "chatGirl" ...). */
        fun getTypeKey() = "type"
        fun getGenderKey() = "gender"
        fun getUdidKey() = "udid"
        /** Boolean: the service (feedback) account. */
        fun getIsvAccountKey() = "vaccount"
    }
}
