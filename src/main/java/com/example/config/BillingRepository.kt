package com.example.config

import com.example.config.model.SkuModel

/** Google Play Billing wrapper of the pay screens. */
class BillingRepository {
    /** The VIP, subscription and coin SKUs that the server offers, kept for the pay screens. */
    class SkuCatalog {
        var vipList: ArrayList<SkuModel>? = null
        var subVipList: ArrayList<SkuModel>? = null
        var coinList: ArrayList<SkuModel>? = null

        companion object {
            val instance = SkuCatalog()
        }
    }
}
