package com.brasabex.video.live

/** What a match screen asks of its presenter ([MatchPresenter]). */
interface MatchContract
