/*
 * Defines how the list screen reloads from the start or fetches the next page.
 */
package com.example.other.ilike

interface IlikePresenter {
    fun loadMore()

    fun refresh()
}
