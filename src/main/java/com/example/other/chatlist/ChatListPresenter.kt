package com.example.other.chatlist

/** Loads the user's conversations. */
interface ChatListPresenter {
    /** Loads page [page] (0: the newest conversations). */
    fun load(page: Int)
}
