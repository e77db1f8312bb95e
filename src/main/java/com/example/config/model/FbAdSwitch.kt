package com.example.config.model

import java.io.Serializable

/** One Facebook ad switch entry of the remote config. */
class FbAdSwitch : Serializable {
    /** The page the switch is for ("author", "chat"...). */
    var page: String? = null
    /** An ad shows on every [times]-th visit of the page. */
    var times: Int = 1
    /** The loaded ads of this page, once the ad SDK has them (not part of the config). */
    @Transient
    var adsManager: com.facebook.ads.NativeAdsManager? = null
}
