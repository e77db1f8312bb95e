package com.example.other.chat

import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.Paint
import android.text.Html
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.example.config.App2
import com.example.config.Logger
import com.example.config.SystemUtil
import com.example.config.ThreadUtils
import com.example.config.ToastUtil
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.ChatItemUri
import com.example.config.model.translate.TranslateCacheModel
import com.example.config.model.translate.TranslateModel
import com.example.config.net.ApiClient
import com.example.config.net.api.Api
import com.example.config.setSingleClickListener
import com.qmuiteam.qmui.widget.textview.QMUILinkTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class ChatAdapter {

    /**
     * Empty click handlers; the one used after a successful translation makes later taps do
     * nothing.
     */
    private object NoOpViewClick3 {
        fun onViewClick(v: View) {
        }
    }
    private object NoOpViewClick2 {
        fun onViewClick(v: View) {
        }
    }

    private object NoOpViewClick1 {
        fun onViewClick(v: View) {}
    }

    class VideoStateListener(private val holder: RecyclerView.ViewHolder) :
            com.shuyu.gsyvideoplayer.f.b() {
        override fun C(url: String?, vararg args: Any?) {
            (holder as VoiceVideoViewHolder).voiceAnimation.x()
        }
    }

    private object NoOpImageClick9 {
        fun onImageClick(v: ImageView?) {
        }
    }

    private object NoOpImageClick8 {
        fun onImageClick(v: ImageView?) {
        }
    }

    private object NoOpImageClick7 {
        fun onImageClick(view: ImageView?) {
        }
    }

    private object NoOpImageClick6 {
        fun onImageClick(view: ImageView?) {
        }
    }

    private object NoOpImageClick5 {
        fun onImageClick(v: ImageView) {
        }
    }

    private object NoOpImageClick4 {
        fun onImageClick(v: ImageView?) {
        }
    }

    private object NoOpImageClick3 {
        fun onImageClick(v: ImageView) {
        }
    }

    private object NoOpImageClick2 {
        fun onImageClick(v: ImageView) {
        }
    }

    private object NoOpImageClick1 {
        fun onImageClick(v: ImageView) {
        }
    }

    /**
     * One branch pauses the video. The other sets the animation to repeat 100 times, starting over
     * each cycle.
     */
    class VideoToggleClick(private val holder: RecyclerView.ViewHolder) {
        fun onToggleVideo(view: View) {
            val h = holder as VoiceVideoViewHolder
            if (h.voiceAnimation.w()) {
                h.player.onVideoPause()
                h.voiceAnimation.x()
            } else {
                h.player.j()
                h.voiceAnimation.y()
                h.voiceAnimation.repeatCount = 100
                h.voiceAnimation.repeatMode = ValueAnimator.RESTART
            }
        }
    }

    /**
     * Tapping forwards the link's title and uri to the adapter's link listener.
     */
    class LinkClickSpan(
        private val item: ChatItemUri,
            private val adapter: ChatAdapter, holder: RecyclerView.ViewHolder?, view: Any?
    ) : ClickableSpan() {
        override fun onClick(widget: View) {
            adapter.getLinkClickListener().onLinkClick(item.title, item.uri)
        }

        /**
         * Links are drawn in blue and underlined.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isAntiAlias = true
            ds.flags = Paint.UNDERLINE_TEXT_FLAG
            ds.setColor(Color.BLUE)
        }
    }

    /**
     * A null url throws NullPointerException here, while PlayUrlCallback ignores null and keeps
     * the old playUrl.
     */
    class PlayUrlSetter(private val content: ChatContentModel) :
            com.example.cache.MediaCache.StringCallback {
        override fun onResult(url: String?) {
            content.playUrl = url ?: throw NullPointerException()
        }
    }

    class PlayUrlCallback(private val content: ChatContentModel) :
            com.example.cache.MediaCache.StringCallback {
        override fun onResult(url: String?) {
            if(url!=null){
                content.playUrl = url
            }

        }
    }

    /**
     * The failure and retry paths dereference holder with !!, so they need a non-null holder. The
     * success path tolerates null.
     */
    inner class TranslateTask(
        private val content: ChatContentModel,
        private val item: ChatItem,
        private val holder: ChatMessageViewHolder?,
        private val md5: String
    ) : Runnable {
        override fun run() {
            // The request runs on the IO scheduler and results arrive on the main thread, so both
            // consumers can update views.
            ApiClient.instance.api().translate(
                Api.Translation.apiKey(), content.text,
                Api.Translation.format(),
                getTargetLanguage()
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(TranslateSuccessConsumer(), TranslateErrorConsumer())
        }

        inner  class TranslateSuccessConsumer : Consumer<TranslateModel> {
            override fun accept(model: TranslateModel?) {
                val translations = model?.getData()?.translations
                // A null model or empty translation list is handled like a network error: the
                // retry prompt is shown again.
                if (model == null || translations == null || translations.isEmpty()) {
                    holder!!.translateIcon.setVisibility(View.VISIBLE)
                    holder!!.translateProgress.setVisibility(View.GONE)
                    holder!!.translateSwitch.text = "click to translate"
                    holder!!.translateLayout.setSingleClickListener {
                        RetryTranslateClick().retryTranslate(it)
                    }
                } else {
                    val list: List<TranslateModel.DataBean.TranslationsBean> = translations
                    // Only the first translation is used, and Html.fromHtml decodes entities in
                    // the returned text.
                    item.translateStr = Html.fromHtml(list[0].getTranslatedText()).toString()
                    if (!isShowOriginal()) {
                        item.setSwitchStatus(true)
                    }
                    holder?.translateSwitch?.text = item.translateStr
                    holder?.translateProgress?.visibility = View.GONE
                    holder?.translateIcon?.visibility = View.GONE
                    // After success the layout's tap is replaced with a no-op, so tapping again
                    // does not re-request.
                    holder?.translateLayout?.let { layout ->
                        layout.setSingleClickListener { view ->
                            NoOpViewClick3.onViewClick(view)
                        }
                    }
                    // Persistence is passed to ThreadUtils.execute after the views are updated.
                    ThreadUtils.execute(SaveTranslationTask(list))
                }
                Logger.log("translate", "success")
            }

            inner class SaveTranslationTask(
                val translations: List<TranslateModel.DataBean.TranslationsBean>
            ) : Runnable {
                override fun run() {
                    // If getChatItemDao() returns null, the item is not saved, but the cache entry
                    // below is still written.
                    getChatItemDao()
                        ?.insertOrReplace(item)
                    val t = TranslateCacheModel()
                    t.msg = content.getText()
                    // The cache entry pairs the message text with the md5 given to this task.
                    t.msgMd5 = md5
                    t.translateStr = Html.fromHtml(translations[0].getTranslatedText()).toString()
                    getTranslateCacheDao().insertOrReplace(t)
                }
            }

            inner class RetryTranslateClick {
                fun retryTranslate(view: View?) {
                    // The progress indicator shows and the icon hides before the new request
                    // starts.
                    holder!!.translateProgress.setVisibility(View.VISIBLE)
                    holder!!.translateIcon.setVisibility(View.GONE)
                    translate(
                        item,
                        holder,
                        content
                    )
                }
            }
        }

        inner class TranslateErrorConsumer : Consumer<Throwable> {
            override fun accept(e: Throwable) {
                Logger.log("translate", "" + e.localizedMessage)
                holder!!.translateIcon.setVisibility(View.VISIBLE)
                holder!!.translateSwitch.text = "click to translate"
                holder!!.translateProgress.setVisibility(View.GONE)
                holder!!.translateLayout.setSingleClickListener {
                    RetryTranslateClick2().retryTranslate(it)
                }
            }

            inner class RetryTranslateClick2 {
                fun retryTranslate(view: View?) {
                    holder!!.translateProgress.setVisibility(View.VISIBLE)
                    holder!!.translateIcon.setVisibility(View.GONE)
                    translate(
                        item,
                        holder,
                        content
                    )
                }
            }
        }
    }

    /**
     * Two callbacks copy non-null text to the clipboard and show a toast. The third ignores its
     * input.
     */
    class LinkCopyListener : QMUILinkTextView.b {
        override fun c(str: String?) {
            if (str != null) {
                ToastUtil.showShort("copied $str")
                SystemUtil.copyToClipboard(
                    str,
                    App2.AppContext.getContext()
                )
            }
        }

        override fun b(str: String?) {
            if (str != null) {
                ToastUtil.showShort("copied $str")
                SystemUtil.copyToClipboard(
                    str,
                    App2.AppContext.getContext()
                )
            }
        }

        override fun a(str: String?) {}
    }
}
