package com.example.config.base.fragment

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.example.config.BillingRepository
import com.example.config.ViewUtils
import com.example.config.base.PayCallback
import com.example.config.base.PayChoicePopup
import com.example.config.base.PayTypeCallback
import com.example.config.view.BottomPopup

/**
 * Base of the fragments that sell coins or VIP on the way: the coin/VIP buy sheet
 * ([showPayDialog]), the two-choice pay tips, and the first-visible / visible hooks.
 */
open class BasePayFragment : BaseFragment() {

    private var pageName: String = javaClass.simpleName
    private var loaded = false
    private var payPopup: BottomPopup? = null

    /** What the next buy sheet sells for ("vip", "coinsPerVideoCall", ...). */
    private var payType: String = ""

    fun setPayType(type: String) {
        payType = type
    }

    /** Why the user was sent to pay; read back after the purchase ([handleNextAction]). */
    private var payFrom: String = ""

    /** The view the fragment made, when it keeps one itself. */
    var contentView: View? = null

    fun setPageName(name: String) {
        pageName = name
    }

    open fun getPageName(): String = pageName

    open fun getPageUrl(): String = pageName

    open fun getPaySource(): String = pageName

    open fun getPayContext(): String = pageName

    fun setPayFrom(from: String) {
        payFrom = from
    }

    fun getPayFrom(): String = payFrom

    open fun getTopView(): View? = view

    open fun getRootLayout(): ViewGroup? = view as? ViewGroup

    fun setPayPopup(popup: BottomPopup?) {
        payPopup = popup
    }

    fun getPayPopup(): BottomPopup? = payPopup

    /** Called once, the first time the fragment is shown. */
    open fun lazyLoad() {}
    open fun onLazyLoad() {}
    open fun onFirstVisibleLoad() {}

    /** Called each time the fragment is shown (true) or hidden (false). */
    open fun onVisibilityChanged(visible: Boolean) {}
    open fun onVisible() {}

    /** Called after a purchase made from this fragment's buy sheet went through. */
    open fun handleNextAction() {}

    /** Called when this fragment's buy sheet is closed. */
    open fun onPayPopDismiss() {}

    override fun onResume() {
        super.onResume()
        if (!loaded) {
            loaded = true
            lazyLoad()
            onLazyLoad()
            onFirstVisibleLoad()
        }
        onVisibilityChanged(true)
        onVisible()
    }

    override fun onPause() {
        onVisibilityChanged(false)
        super.onPause()
    }

    override fun onDestroyView() {
        payPopup?.dismiss()
        payPopup = null
        super.onDestroyView()
    }

    /**
     * The coin (type 1) or VIP (type 0) buy sheet for [payType] (else the pay source) at the bottom
     * of the screen; its button when the coins pay for it, or a purchase made in it, ends in [handleNextAction].
     */
    fun showPayDialog(
        type: Int,
        amount: Int,
        buyBtnStr: String,
        notEnoughStr: String,
        notEnoughBtStr: String,
        buyReason: String,
        authorId: String,
        girlUrl: String,
        checkBoxStr: String,
        buyLabelStr: String,
        stepSpace: Int,
        cancelable: Boolean = false
    ) {
        val host = activity ?: return
        if (host.isFinishing || host.isDestroyed) return
        payPopup?.dismiss()
        payPopup = ViewUtils.createCoinBuyDialog(
            host, getPageUrl(), type, amount, payType.ifEmpty { payFrom },
            object : ViewUtils.ClickCallBack {
                override fun enoughClick(skuJson: Int) {
                    if (skuJson != 1) handleNextAction()
                }
            },
            object : ViewUtils.PopDismissListener {
                override fun onDismiss() {
                    onPayPopDismiss()
                }
            },
            object : BillingRepository.BuyCallBack {
                override fun buySuccess(amount: Int) {
                    handleNextAction()
                }

                override fun buyFailed(reason: String) {}
            },
            buyBtnStr, notEnoughStr, notEnoughBtStr, buyReason, authorId, girlUrl, checkBoxStr, buyLabelStr,
            stepSpace, cancelable
        )
        payPopup?.showAtLocation(getTopView() ?: host.window.decorView, Gravity.BOTTOM, 0, 0)
    }

    /** Offers VIP (first choice) or coins (second choice). */
    fun showPayDialog(scene: String, mode: Int, callback: PayCallback, style: Int) {
        val host = activity ?: return
        PayChoicePopup.show(
            host, getTopView(), "Unlock more", "Become VIP or buy coins to go on~", "Get VIP", "Buy Coins",
            { callback.onFirstChoice() }, { callback.onSecondChoice() },
            { callback.onCancel(); callback.onPayClose() }
        )
    }

    /** The pay tip shown before an unlock; the same choices as the scene form of [showPayDialog]. */
    fun showPayTip(scene: String, mode: Int, callback: PayCallback, style: Int) =
        showPayDialog(scene, mode, callback, style)

    /** Lets the user pick one of two ways to pay ([options] name them). */
    fun showPayTypeChooser(options: List<String>, mode: Int, callback: PayTypeCallback, style: Int) {
        val host = activity ?: return
        PayChoicePopup.show(
            host, getTopView(), "Choose how to unlock", "",
            options.getOrElse(0) { "Get VIP" }, options.getOrElse(1) { "Buy Coins" },
            { callback.onFirstOption() }, { callback.onSecondOption() }, {}
        )
    }

    fun getUnlockVideoPayOptions(): List<String> = listOf("Get VIP", "Buy Coins")

    fun getWhatsappPayOptions(): List<String> = listOf("Get VIP", "Buy Coins")
}
