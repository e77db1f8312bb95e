package com.example.other.likeme

import com.example.config.model.GirlList

/** Takes the likes-me lists that CommonConfig's observer posts on the bus. */
interface Presenter {
    fun onGirlsLoaded(t: GirlList)
    fun onLoadError()
}
