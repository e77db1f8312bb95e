/*
 * Handles a translation response by writing each translated text, parsed as HTML, into the given
 * TextView, logging it with its detected source language and passing it to ToastUtil.showIfDebug.
 * A null model, data or empty translation list skips straight to the final success log.
 */
package com.example.other.play

import android.text.Html
import android.widget.TextView
import com.example.config.Logger
import com.example.config.SystemUtil
import com.example.config.ToastUtil
import com.example.config.model.translate.TranslateModel
import io.reactivex.functions.Consumer

internal class TranslateResultConsumer<T>(private val view: TextView) : Consumer<TranslateModel> {
    override fun accept(translateModel: TranslateModel?) {
        if (translateModel != null) {
            val data: TranslateModel.DataBean? = translateModel.data
            if (data != null) {
                val translations: MutableList<TranslateModel.DataBean.TranslationsBean>? = data.getTranslations()
                if (translations != null && translations.isNotEmpty()) {
                    Logger.log("translate", "locale:" + SystemUtil.getLanguageCode())
                    // Each translation overwrites the view text, so with several entries only the
                    // last stays visible; two entries leave the second one shown.
                    for (translationsBean in translations) {
                        view.text = Html.fromHtml(translationsBean.translatedText)
                        Logger.log(
                            "translate",
                            "${Html.fromHtml(translationsBean.translatedText)}," +
                                "${translationsBean.detectedSourceLanguage}"
                        )
                        ToastUtil.showIfDebug(
                            "${SystemUtil.getLanguageCode()} " +
                                ":translate:${Html.fromHtml(translationsBean.translatedText)}," +
                                "${translationsBean.detectedSourceLanguage}"
                        )
                    }
                }
            }
        }
        // Logged on every call, even when nothing was translated.
        Logger.log("translate", "success")
    }
}
