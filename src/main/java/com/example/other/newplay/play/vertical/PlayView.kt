/*
 * Receives from the presenter a first page, a further page, or a load failure.
 */
package com.example.other.newplay.play.vertical

import com.example.config.base.BaseView
import com.example.config.model.Girl

interface PlayView: BaseView<PlayPresenterContract> {
    fun showError()
    fun showGirls(girls: MutableList<Girl>)
    fun appendGirls(girls: MutableList<Girl>)
}
