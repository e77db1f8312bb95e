/*
 * Drives the hunt screen and registers itself with the view on construction. It loads the girl
 * list through the repository, sends like requests and fetches a per-author response for the view.
 * A like may also send an automatic chat message, capped by a count and a timestamp kept in shared
 * preferences. When that message succeeds, it is stored in the local chat database, its index is
 * saved per author, and an RxBus event is posted. Most failures are dropped silently; only
 * likeAuthor tells the user.
 */
package com.example.match.hunt

import android.annotation.SuppressLint
import com.example.config.CommonConfig
import com.example.config.SpUtils
import com.example.config.ThreadUtils
import com.example.config.TimeUtils
import com.example.config.ToastUtil
import com.example.config.config.AppConfigKeys
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.ChatItemDao
import com.example.config.model.CommonResponse
import com.example.config.model.DaoSession
import com.example.config.model.Girl
import com.example.config.model.SendModel
import com.example.config.model.WhatsAppResponse
import com.example.config.model.util.GreenDaoManager
import com.example.config.ApiService
import com.hwangjr.rxbus.RxBus
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class HuntPresenter(
    private val repository: HuntRepository,
    val view: HuntView<HuntContract>
) : HuntContract {
    /**
     * Stops loadGirls from starting a second fetch while one is running. Every repository callback
     * resets it.
     */
    var started = false
    val chatItemDao: ChatItemDao?

    init {
        val daoSession: DaoSession = GreenDaoManager.getInstance().getmDaoSession()
        chatItemDao = daoSession.chatItemDao
        SpUtils.getInstances().getInt(AppConfigKeys.ConfigInstance.sequenceKey, 0)
        view.presenter = this
    }

    private fun sendLike(userName: String, authorId: String) {

        var bodyStr: String? = null
        val itemModel = ChatItem()
        itemModel.fromId = "-1"
        val chatContentModel = ChatContentModel()
        itemModel.msgType = "like"
        chatContentModel.type = "like"
        chatContentModel.text = "Hi,$userName! I liked you! Could u be my girl?"
        // Without a configured Gson, bodyStr stays null. An empty body is then sent and content is
        // stored as null.
        CommonConfig.getInstance().gson?.let {
            bodyStr = it.toJson(chatContentModel)
        }
        itemModel.contentModel = chatContentModel
        itemModel.content = bodyStr

        // Only response code 0 counts as success; errors are ignored.
        ApiService
            .sendChatMessage(bodyStr ?: "", itemModel.msgType, authorId)
            .subscribe(Consumer<SendModel> { result ->
                if (result.code == 0) {
                    // Tags the returned item with its author, then writes it on another thread so
                    // the subscriber does not wait on the database.
                    result.data.dbAuthorId = authorId.toString()

                    ThreadUtils.execute {
                        chatItemDao?.insertOrReplace(result.data)
                    }
                    // Saves the latest message index under the author id, then posts the whole
                    // result so message lists can refresh.
                    SpUtils.getInstance(AppConfigKeys.ConfigInstance.chatIdKey)
                        .putLong2("" + authorId, result.data.index)
                    RxBus.get().post("UPDATE_MSG_LIST_ITEM", result)
                }
            }, Consumer<Throwable> { })

    }


    @SuppressLint("CheckResult")
    private fun likeIfAllowed(userName: String, authorId: String) {
        val count =
            SpUtils.getInstances().getInt(AppConfigKeys.ApiConfig.countKey, 0)
        val timeStamp =
            SpUtils.getInstances().getLong(AppConfigKeys.ApiConfig.timeKey, 0)
        if (TimeUtils.isMoreThanOneDay(timeStamp)) {
            sendLike(userName, authorId)
            SpUtils.getInstances().putInt2(AppConfigKeys.ApiConfig.countKey, 1)
            SpUtils.getInstances().putLong2(
                AppConfigKeys.ApiConfig.timeKey,
                System.currentTimeMillis()
            )
        } else if (count < CommonConfig.getInstance().pageSize) {
            sendLike(userName, authorId)
            SpUtils.getInstances().putInt2(AppConfigKeys.ApiConfig.countKey, count + 1)
            SpUtils.getInstances().putLong2(
                AppConfigKeys.ApiConfig.timeKey,
                System.currentTimeMillis()
            )
        }

    }

    override fun likeAuthor(authorId: String, authorName: String) {
        val observer: Observer<CommonResponse> = object : Observer<CommonResponse> {
            override fun onSubscribe(d: Disposable) {

            }

            override fun onError(e: Throwable) {
                view.showMessage("Like her failed")
            }

            override fun onComplete() {

            }

            override fun onNext(commonResponse: CommonResponse) {
                view.showMessage("Like her success")
            }
        }
        // The like request and the chat message run independently. The message is not held back if
        // the like fails.
        ApiService.likeUser(
            authorId, observer
        )
        // Argument order is swapped here: name first, then id.
        likeIfAllowed(authorName, authorId)
    }

    override fun loadGirls() {
        if (started) return

        started = true
        System.currentTimeMillis()
        repository.fetchGirls(object : HuntRepository.Callback {
            override fun onSuccess(girls: List<Girl?>?) {
                started = false
                System.currentTimeMillis()
                if (girls != null) {
                    ToastUtil.showIfDebug("fetch list data")
                    // A null list leaves the screen unchanged; otherwise a copy is shown with
                    // isRefresh set to false.
                    view.showGirls(ArrayList<Girl?>(girls), false)
                }
            }

            override fun onError() {
                started = false
            }

            override fun onComplete() {
                started = false
            }
        })
    }


    override fun getWhatsapp(authorId: String) {
        // Errors are ignored, so the view is called only on a successful response.
        ApiService.fetchWhatsapp(
            authorId,
            object : Observer<WhatsAppResponse> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(whatsAppResponse: WhatsAppResponse) {
                    view.showWhatsapp(whatsAppResponse)
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }
            })
    }

    override fun detach() {
    }

}
