// Stand-in for SVGAPlayer (com.opensource.svgaplayer): the texts and images that replace the
// movie's keyed layers (kept; the stand-in draws nothing).
package com.opensource.svgaplayer

import android.graphics.Bitmap
import android.text.StaticLayout

class SVGADynamicEntity {
    val dynamicStaticLayoutText = HashMap<String, StaticLayout>()
    val dynamicImage = HashMap<String, Bitmap>()

    fun setDynamicText(layoutText: StaticLayout, forKey: String) {
        dynamicStaticLayoutText[forKey] = layoutText
    }

    fun setDynamicImage(bitmap: Bitmap, forKey: String) {
        dynamicImage[forKey] = bitmap
    }
}
