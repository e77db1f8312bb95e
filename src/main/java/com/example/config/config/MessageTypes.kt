package com.example.config.config

/** Types of a live room's chat messages. */
object MessageTypes {
    object MessageTypeNames {
        /** A gift sent in the room. */
        val gift = "gift"

        /** Text the user typed. */
        fun getTextType() = "text"

        /** Text the room writes itself (enters, tickets). */
        fun getAutoTextType() = "autoText"

        fun getGiftType() = gift
    }
}
