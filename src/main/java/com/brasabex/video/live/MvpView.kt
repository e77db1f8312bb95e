package com.brasabex.video.live

/** The view side of a match presenter: the presenter hands itself over when it is made. */
interface MvpView<T> {
    var presenter: T
}
