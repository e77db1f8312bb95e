// Stands in for EasyPopup (com.zyyoona7.popup.EasyPopup, not served by any registry): the plain
// popup of BasePopup, made with create().
package com.zyyoona7.popup

/** A popup whose content is given by setContentView; built by apply(). */
class EasyPopup : BasePopup<EasyPopup>() {
    companion object {
        @JvmStatic
        fun create(): EasyPopup = EasyPopup()
    }
}
