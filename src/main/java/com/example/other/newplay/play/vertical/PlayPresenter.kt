/*
 * Loads the girl list in pages for the vertical play screen and sends gifts to an author as chat
 * messages. loadGirls keeps three pieces of state across calls: the item offset, a flag that drops
 * calls while a request is in flight, and a flag set once a page comes back empty, after which no
 * request goes out. sendGift checks the coin balance and sends the gift, and only on a successful
 * response deducts coins, broadcasts the new balance, saves the returned message and records its
 * index for the author.
 */
package com.example.other.newplay.play.vertical

import com.example.config.CommonConfig
import com.example.config.SpUtils
import com.example.config.ThreadUtils
import com.example.config.ToastUtil
import com.example.config.config.AppConfigKeys
import com.example.config.model.ChatItem
import com.example.config.model.GirlList
import com.example.config.model.CommonResponseT
import com.example.config.model.gift.GiftModel
import com.example.config.model.util.GreenDaoManager
import com.example.config.ApiService
import com.example.other.play.ChatRepository
import com.hwangjr.rxbus.RxBus
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class PlayPresenter(val view: PlayView) : PlayPresenterContract {
    private val dao = GreenDaoManager.getInstance().getmDaoSession().chatItemDao
    /**
     * Item offset of the next request; for example, after a first page of 10 items it is 10.
     */
    private var page = 0
    private var isLoading = false
    private var isEnd = false
    override fun loadGirls() {
        if(isEnd) return
        if(isLoading) return
        isLoading = true
        ApiService.loadGirlList("hot", page, 10, "All", object : Observer<GirlList> {
            override fun onSubscribe(d: Disposable) {
            }

            // A null list clears the loading flag but leaves page and isEnd untouched, so the next
            // call asks for the same offset again.
            override fun onNext(girlList: GirlList) {
                isLoading = false
                val girls = girlList.itemList
                if (girls != null) {
                    // Offset zero replaces what the view shows and later offsets append; an empty
                    // page is never passed to the view.
                    if (page == 0) {
                        if (girls.isNullOrEmpty().not()) {
                            view.showGirls(girls)
                        }
                    } else {
                        if (girls.isNullOrEmpty().not()) {
                            view.appendGirls(girls)
                        }
                    }
                    // The page value is an item offset, so it grows by the number of loaded items
                    if (girls.size > 0) {
                        page += girls.size
                    } else {
                        isEnd = true
                    }
                }
            }

            // Page is left unchanged, so a later loadGirls retries the same offset.
            override fun onError(e: Throwable) {
                isLoading = false
                view.showError()
            }

            override fun onComplete() {
            }

        })
    }

    override fun sendGift(authorId: String, authorType: String, gift: GiftModel, retryDelay: Int) {
        // The value read here is treated as the spendable balance and compared against the gift's
        // price.
        if (CommonConfig.getInstance().quotaUsed < gift.coins) {
            ToastUtil.showShort("No coins")
            return
        }
        val item = ChatItem()
        item.fromId = "-1"
        item.msgType = "gift"
        item.sendTime = System.currentTimeMillis()
        // This mutates the caller's gift object before it is serialised into the message content.
        gift.giftNum = 1
        item.content = CommonConfig.getInstance().gson?.toJson(gift)
        ChatRepository.getInstance().send(authorId,
            item.msgType,
            item.content ?: "",
            true).subscribe({ model: CommonResponseT<ChatItem> ->
            val chatItem = model.data
            if (model.code == 0 && chatItem != null) {
                CommonConfig.getInstance().deductCoins(gift.coins)
                RxBus.get().post("UPDATE_TASK", CommonConfig.getInstance().quotaUsed.toString())
                chatItem.dbAuthorId = authorId
                ThreadUtils.execute(Runnable {
                    dao.insertOrReplace(chatItem)
                })
                SpUtils.getInstance(AppConfigKeys.getSpName())
                    .putLong2(authorId, chatItem.index)
                // The retry delay is stored only when the send succeeds.
                CommonConfig.getInstance().setRetryDelay(retryDelay)
            }
        }, SendGiftErrorConsumer)
    }

    private object SendGiftErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            ToastUtil.showShort("Send gift failed")
            throwable.printStackTrace()
        }
    }

}
