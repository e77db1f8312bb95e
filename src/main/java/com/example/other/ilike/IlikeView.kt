/*
 * Lets the presenter fill the list, show the empty state and stop the refresh and load-more
 * indicators.
 */
package com.example.other.ilike

import com.example.config.base.BaseView
import com.example.config.model.Girl

interface IlikeView : BaseView<IlikePresenter> {
    fun hideRefresh()
    fun showNoMoreData()
    fun hideLoading()
    fun showEmpty()
    fun checkEmpty()
    fun showData(data: List<Girl>)
    fun appendData(data: List<Girl>)
}
