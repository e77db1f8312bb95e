/*
 * Serializable record of one ad load (ad object, page, placement, per-launch batch number), with
 * integer status codes for the load outcome in its companion.
 */
package com.example.config.model

import java.io.Serializable

class AdLoadModel : Serializable {

    /**
     * The codes are plain vals rather than const: START is 2, and LIMIT through SUCCESS run from
     * 21 to 24.
     */
    companion object {
        /**
         * 广告开始加载
         */
        val START = 2

        /**
         * 广告达到次数上限
         */
        val LIMIT = 21

        /**
         * 广告加载失败
         */
        val FAILED = 22

        /**
         * 广告加载中
         */
        val LOADING = 23

        /**
         * 广告加载成功
         */
        val SUCCESS = 24
    }

    /**
     * 广告对象
     */
    var adModel: AdModel? = null

    /**
     * 广告页面
     */
    var adPage: String? = null

    /**
     * 广告位
     */
    var placement: String? = null

    /**
     * 批次(这次打开app第几次广告)
     */
    var perTimes: Int = 0
}
