package com.example.config

import android.content.Context
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/** The app's entry to Glide. */
object ImageLoader {
    fun with(context: Context): RequestManager = Glide.with(context)

    /** Glide bound to the life of the view's screen. */
    fun with(view: View): RequestManager = Glide.with(view)
}
