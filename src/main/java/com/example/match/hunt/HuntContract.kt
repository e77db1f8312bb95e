package com.example.match.hunt

/** What the match cards ask of their presenter. */
interface HuntContract {
    fun likeAuthor(authorId: String, authorName: String)
    fun loadGirls()
    fun getWhatsapp(authorId: String)
    fun detach()
}
