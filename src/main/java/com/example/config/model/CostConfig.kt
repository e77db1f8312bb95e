package com.example.config.model

import java.io.Serializable

/** Cost settings of the remote config. */
class CostConfig : Serializable {
    /** Coins to unlock a girl's WhatsApp number. */
    var coinsPerWhatsapp: Int = 0
    /** Coins to unlock all of a girl's videos. */
    var coinsPerUnlockAuthor: Int = 0
    /** Coins of a chat message once the conversation's free messages are used. */
    var coinsPerChat: Int = 0
}
