package com.example.other.likeme

import com.example.config.base.BaseView
import com.example.config.model.Girl

/** The likes-me screen as LikeMePresenter drives it. */
interface LikeMeView : BaseView<Presenter> {
    fun showVipPrompt()
    fun hideVipPrompt()
    fun stopRefresh()
    fun checkEmpty()
    fun showGirls(data: List<Girl>)
    fun showEmptyState()
}
