package com.example.config.model.gift

import java.io.Serializable

/** The gifts a girl has received, as the author detail carries them (Girl.giftInfo). */
class GiftInfo : Serializable {
    class GiftInfoBean : Serializable {
        var giftInfoList: ArrayList<GiftInfoListBean>? = null

        /** One gift kind: its name and how many she received (or, in the fallback list, its price). */
        class GiftInfoListBean : Serializable {
            var name: String? = null
            var num: Int = 0
        }
    }
}
