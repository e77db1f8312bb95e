/*
 * For type 0, reads girlId from the activity's video call bean and calls the presenter's
 * getWhatsapp with it; any other type, or a missing bean, id or presenter, does nothing.
 */
package com.example.other.play

import com.example.config.ViewUtils

class WhatsappClickCallback internal constructor(private val unlockAction: WhatsappUnlockClickAction) : ViewUtils.ClickCallBack {
    override fun enoughClick(type: Int) {
        if (type == 0) {
            // 有足够金币进行解锁
            val videoCallBean = unlockAction.activity.getVideoCallBean()
            if (videoCallBean != null) {
                val girlId = videoCallBean.girlId
                if (girlId != null) {
                    unlockAction.activity.presenter?.getWhatsapp(girlId)
                }
            }
        }
    }
}
