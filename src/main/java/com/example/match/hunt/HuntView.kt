/*
 * The view callbacks HuntPresenter calls: they show the fetched author response, short status
 * messages and each loaded girl list.
 */
package com.example.match.hunt

import com.example.config.base.BaseView
import com.example.config.model.Girl
import com.example.config.model.WhatsAppResponse
import java.util.ArrayList

interface HuntView<T> : BaseView<HuntContract> {
    fun showWhatsapp(response: WhatsAppResponse?)
    fun showMessage(content: String?)
    fun showGirls(girls: ArrayList<Girl?>?, isRefresh: Boolean)
}
