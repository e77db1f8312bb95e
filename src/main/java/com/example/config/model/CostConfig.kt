package com.example.config.model

import java.io.Serializable

/** Cost settings of the remote config. */
class CostConfig : Serializable {
    /** Coins to unlock a girl's WhatsApp number. */
    var coinsPerWhatsapp: Int = 0
    /** Coins to unlock all of a girl's videos. */
    var coinsPerUnlockAuthor: Int = 0
    /** Coins of one chat message once the free ones are used. */
    var coinsPerMessage: Int = 0
}
