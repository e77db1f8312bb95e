/*
 * Callbacks fired when a profile view is shown or hidden.
 */
package com.example.other.profile

interface ProfileListener {
    fun onShow()
    fun onHide()
}
