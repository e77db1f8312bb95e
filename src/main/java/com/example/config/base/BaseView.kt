package com.example.config.base

/** The view side of a presenter pair: the presenter hands itself over when it is made. */
interface BaseView<T> {
    var presenter: T
}
