/*
 * AuthorPresenterImpl calls these after a profile load in this order: bindGirlInfo, showWhatsapp,
 * refreshAdapter. Each video page then ends in showVideos, or in showEmptyView when the page is
 * empty.
 */
package com.example.other.author

import com.example.config.base.BaseView
import com.example.config.model.ChatItem
import com.example.config.model.Girl
import com.example.config.model.Video
import com.example.config.model.WhatsAppResponse

/** The author page as its presenter drives it. */
interface AuthorView : BaseView<AuthorPresenter> {
    fun playVideo(video: Video, position: Int)
    fun showVideos(videos: ArrayList<Video>)
    fun showBuyPop(myBuyType: String, type: Int, showGaitPuring: Boolean, showUnlockPuring: Boolean)
    fun refreshAdapter()
    fun showFollowedState()
    fun bindGirlInfo()
    fun showWhatsapp(girl: Girl)
    fun showWhatsappInfo(whatsAppResponse: WhatsAppResponse)
    fun showEmptyView()
    fun showToast(s: String)
    fun handleNextAction()
    /**
     * Receives the girl already marked unlocked.
     */
    fun updateGirlInAdapter(girl: Girl)
    fun onMessageReceived(msg: ChatItem, flag: Boolean)
    fun onValueReceived(value: String)
}
