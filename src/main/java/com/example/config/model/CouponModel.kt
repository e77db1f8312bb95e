package com.example.config.model

import java.io.Serializable

/**
 * 优惠券实体
 */
data class CouponModel(
    /**
     * 创建时间戳
     */
    val createTime: Long,
    /**
     * 优惠券细节
     */
    val description: String? = null,
    /**
     * 折扣
     */
    val discount: Double,
    /**
     * 优惠券ID
     */
    val id: Int,
    /**
     * 门槛金额
     */
    val limit: Double,
    /**
     * 优惠券状态
     */
    val status: String,
    /**
     * 优惠券名称
     */
    val title: String? = null,
    /**
     * 优惠券类型
     */
    val type: String,
    /**
     * 用户ID
     */
    val userUdid: String,
    /**
     * 结束时间
     */
    val validEndTime: Long,
    /**
     * 开始时间
     */
    val validStartTime: Long,
    //支付方式
    val payTypeList: List<String>? = null,
    //是否可使用
    var available: Boolean = false,
    //优惠券减免金额
    var offPrice: Double? = null
):Serializable
