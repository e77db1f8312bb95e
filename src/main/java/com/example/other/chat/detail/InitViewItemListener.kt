/*
 * Routes taps on chat list items to the owning ChatFragment. VIP users see photo details directly,
 * while others get a buy dialog priced by coins parsed from the message's JSON content, with
 * callbacks tied to this listener and the tapped message. Whatsapp taps open the activity's pay
 * dialog instead when the user cannot afford the unlock, streaming is 0 and the whitelist contains
 * "whatsapp". Header, author, image, content and video taps delegate to ChatFragment's static
 * trigger helpers.
 */
package com.example.other.chat.detail

import androidx.appcompat.widget.AppCompatEditText
import com.example.cache.IconUrlCache
import com.example.config.App2
import com.example.config.CommonConfig
import com.example.config.LinkClickUtils
import com.example.config.Logger
import com.example.config.base.BasePayActivity
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.other.R
import com.example.other.chat.ChatAdapter
import com.umeng.analytics.MobclickAgent

internal class InitViewItemListener(val fragment: ChatFragment) : ChatAdapter.ChatItemListener {
    /**
     * Header taps and author taps both go through the same author-detail trigger.
     */
    override fun onHeaderClick() = ChatFragment.triggerAuthorDetail(fragment)

    override fun onPhotoClick(msg: ChatItem) {
        // VIP users skip both the content parsing and the buy dialog.
        if (CommonConfig.getInstance().isVipActive) {
            fragment.showItemDetail(msg)
            return
        }

        // Content that cannot be parsed is logged, reported to analytics and replaced by an empty
        // ChatContentModel, so the dialog still opens with whatever coin count that empty model
        // reports.
        val content: ChatContentModel = try {
            CommonConfig.getInstance().gson!!.fromJson(msg.content, ChatContentModel::class.java)
        } catch (e: Exception) {
            Logger.error("msg_error", msg.content, e)
            MobclickAgent.reportError(App2.AppContext.getContext(), "chat msg:" + msg.content)
            ChatContentModel()
        }

        // Records this message's photo price in the shared config before the dialog opens.
        CommonConfig.getInstance().setPhotoCost(content.getCoins())
        val coins = content.getCoins()
        // For a message priced at 30 coins the title reads "Watch her picture (30 coins)" and is
        // reused as the not-enough button text.
        val title = "Watch her picture ($coins coins)"
        val wantText = title
        // For the icon, the girl's first avatar URL is passed to IconUrlCache along with the
        // author id; if the girl or her avatars are absent, an empty URL is passed instead.
        fragment.showBuyDialog(
            1,
            0,
            buyReason = "unlock_msg_picture",
            btnStr = "Unlock her wonderful picture ",
            notEnoughStr = "Get more coins to get her wonderful picture",
            notEnoughBtStr = wantText,
            author_id = fragment.authorId.toString(),
            girlIconUrl = IconUrlCache.getInstance().resolveIconUrl(
                fragment.authorId,
                fragment.girl?.avatarList?.firstOrNull()?.url ?: ""
            ),
            checkBoxStr = "",
            buyLabelStr = "Buy more coins or vip to watch her picture~",
            buyType = "coinsPerUnlockPhoto",
            clickCallBack = UnlockPhotoCallback(this, msg),
            buyCallBack = ChargeBuyCallback(this, msg)
        )
    }

    override fun onWhatsappClick(msg: ChatItem) {
        // Parsing happens before the affordability check, so bad content is logged and reported
        // even when the pay-dialog path is taken.
        val content: ChatContentModel = try {
            CommonConfig.getInstance().gson!!.fromJson(msg.content, ChatContentModel::class.java)
        } catch (e: Exception) {
            Logger.error("msg_error", msg.content, e)
            MobclickAgent.reportError(App2.AppContext.getContext(), "chat msg:" + msg.content)
            ChatContentModel()
        }

        // The pay dialog opens only when all four conditions hold; otherwise the buy dialog below
        // opens.
        if (!CommonConfig.getInstance().canAfford("coinsPerWhatsapp")
            && CommonConfig.getInstance().isStreaming == 0
            && CommonConfig.getInstance().whitelist != null
            && CommonConfig.getInstance().whitelist!!.contains("whatsapp")
        ) {
            // A host that is not a BasePayActivity makes base null, so no dialog shows but the
            // method still returns; the edit_msg view must exist, or the !! throws.
            val base = fragment.activity as? BasePayActivity
            base?.showPayDialog(
                base.payScene,
                fragment.findViewCached<AppCompatEditText>(R.id.edit_msg)!!,
                2,
                WhatsappAuthCallback(this),
                2,
                allowTrail = false,
                extraData = null
            )
            return
        }

        val coins = content.coins
        val title = "Get Whatsapp ($coins coins)"
        // The title serves as both button texts, so 50 coins gives "Get Whatsapp (50 coins)".
        val wantText = title
        fragment.showBuyDialog(
            1,
            0,
            buyReason = "unlock_msg_whatsapp",
            btnStr = title,
            notEnoughStr = "Get more coins to get her Whatsapp number",
            notEnoughBtStr = wantText,
            author_id = fragment.authorId.toString(),
            girlIconUrl = IconUrlCache.getInstance().resolveIconUrl(
                fragment.authorId,
                fragment.girl?.avatarList?.firstOrNull()?.url ?: ""
            ),
            checkBoxStr = "",
            buyLabelStr = "Buy more coins or vip to get her whatsapp~",
            buyType = "coinsPerWhatsapp",
            clickCallBack = MessageSendCallback(this, msg),
            buyCallBack = ChargeVipBuyCallback()
        )
    }

    override fun onVideoCallClick(msg: ChatItem) {
        val girlInfo = fragment.girl
        // Without loaded girl data the video tap is ignored.
        if (girlInfo != null) {
            ChatFragment.triggerVideoCall(fragment,girlInfo)
        }
    }

    override fun onImageClick(msg: ChatItem) =
        ChatFragment.triggerChatImage(fragment,msg)

    override fun onLinkClick(title: String?, url: String?) {
        // title and url may both be null and are logged and then passed on unchanged.
        Logger.log(fragment.logTag, "title-->$title,url-->$url")
        LinkClickUtils.handleDeepLink(title, url)
    }

    override fun onItemClick(msg: ChatItem) {
        // Uses the same VIP split as photo taps, but non-VIP users go to the chat image trigger
        // instead of a buy dialog.
        if (CommonConfig.getInstance().isVipActive) {
            fragment.showItemDetail(msg)
        } else {
            ChatFragment.triggerChatImage(fragment,msg)
        }
    }

    override fun onAuthorClick(msg: ChatItem) = ChatFragment.triggerAuthorDetail(fragment)

    override fun onContentClick(msg: ChatItem) = ChatFragment.triggerChatImage(fragment,msg)
}
