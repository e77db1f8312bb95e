package com.example.config.config

/** States shared by the live screens. */
object ConfigApplication {
    /** Whether the user's own video goes up to the room (connected with the streamer) or not. */
    enum class PlayState { UP, DOWN }
}
