/*
 * Registers itself as the presenter of the view passed in, as soon as it is constructed.
 */
package com.brasabex.video.live

class MatchPresenter(private val view: MvpView<MatchContract>) : MatchContract {
    init {
        view.presenter = this
    }
}
