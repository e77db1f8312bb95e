package com.example.config.view

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView

/** The local camera preview of a call; rounded by the RoundOutlineProvider its screen sets. */
class RoundTextureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextureView(context, attrs, defStyleAttr)
