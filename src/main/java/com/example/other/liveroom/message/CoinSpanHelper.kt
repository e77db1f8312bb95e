/*
 * Appends a 16dp coin drawable to a spannable string by adding a placeholder text and covering it
 * with a bottom-aligned ImageSpan, so the icon is drawn where the placeholder characters would be.
 */
package com.example.other.liveroom.message

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import com.example.config.App2
import com.example.config.R
import com.example.config.SystemUtil

/**
 * 金币图标 Span 的构建。
 */
object CoinSpanHelper {

    /**
     * 把 `[coins]` 占位符 + ImageSpan 追加到 [builder] 尾部。
     */
    fun appendCoinsIcon(builder: SpannableStringBuilder) {
        // The span range comes from the length before appending; for example, an 8-character
        // builder gets the span over 8 to 15 for the seven-character placeholder.
        val start = builder.length
        val placeholder = "[coins]"
        builder.append(placeholder)
        val icon = App2.AppContext.getContext().resources.getDrawable(R.drawable.coins)
        icon.setBounds(0, 0, SystemUtil.dp2px(16f), SystemUtil.dp2px(16f))
        builder.setSpan(
            ImageSpan(icon, ImageSpan.ALIGN_BOTTOM),
            start, start + placeholder.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
        builder.append("")
    }
}
