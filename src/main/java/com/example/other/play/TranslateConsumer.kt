/*
 * RxJava consumer that writes a translation result into a TextView. Each translation's text is
 * parsed with Html.fromHtml and set on the view. It is also logged with its detected source
 * language and shown in a debug toast.
 */
package com.example.other.play

import android.text.Html
import android.widget.TextView
import com.example.config.Logger
import com.example.config.SystemUtil
import com.example.config.ToastUtil
import com.example.config.model.translate.TranslateModel
import io.reactivex.functions.Consumer

class TranslateConsumer<T>(private val view: TextView) : Consumer<TranslateModel> {
    override fun accept(translateBean: TranslateModel?) {
        translateBean?.data?.translations?.let { translationList ->
            if (translationList.isNotEmpty()) {
                var index = 0
                Logger.log("translate", "locale:" + SystemUtil.getLanguageCode())
                // Each entry overwrites the view's text, so with several translations the last one
                // is what stays shown.
                while (index < translationList.size) {
                    view.text =
                        Html.fromHtml(translationList[index].translatedText)
                    Logger.log(
                        "translate",
                        Html.fromHtml(translationList[index].translatedText)
                            .toString() + "," + translationList[index].detectedSourceLanguage
                    )
                    ToastUtil.showIfDebug(
                        SystemUtil.getLanguageCode() + " :translate:" + Html.fromHtml(
                            translationList[index].translatedText
                        ).toString() + "," + translationList[index].detectedSourceLanguage
                    )
                    index += 1
                }
            }
        }
        // The success line is logged even when the model, its data or the translation list is null
        // or empty.
        Logger.log("translate", "success")
    }
}
