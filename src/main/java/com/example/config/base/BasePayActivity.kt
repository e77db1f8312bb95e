package com.example.config.base

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.example.config.BillingRepository
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.ViewUtils
import com.example.config.coin.AddActivity

/**
 * Base of the screens that sell coins or VIP on the way: the pay guide and pay popups, the
 * limited offer countdown and the coins-ran-out popup.
 */
open class BasePayActivity : BaseActivity() {

    private var pageName: String = javaClass.simpleName
    private var resumed = false

    /** The scene this screen's pay dialogs report. */
    open var payScene: String
        get() = pageName
        set(value) { pageName = value }

    fun setPageName(name: String) {
        pageName = name
    }

    fun getPageCode(): String = pageName

    /** Which pay popup this screen shows: 0 offers VIP first, 1 coins first. */
    open fun getPayPopupType(): Int = if (CommonConfig.instance.isVipActive()) 1 else 0

    fun isActivityVisible(): Boolean = resumed && !isFinishing

    override fun onResume() {
        super.onResume()
        resumed = true
    }

    override fun onPause() {
        resumed = false
        super.onPause()
    }

    fun hideKeyboard() {
        val view = currentFocus ?: window.decorView
        (getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Guides a user who cannot afford [scene] to the store: "Go to the store" registers
     * [callback] for the purchase result and opens the coin store; "Not now" and close cancel.
     */
    fun showPayDialog(
        scene: String,
        anchor: View?,
        type: Int,
        callback: PayCallback,
        style: Int,
        allowTrail: Boolean = false,
        extraData: Any? = null
    ) {
        PayChoicePopup.show(
            this, anchor, "Not enough coins", "Get VIP or more coins to go on~",
            "Go to the store", "Not now",
            onFirst = {
                PayCallback.register(callback)
                callback.onFirstChoice()
                callback.onConfirm()
                callback.onPayConfirmed()
                startActivity(Intent(this, AddActivity::class.java))
            },
            onSecond = {
                callback.onSecondChoice()
                callback.onCancel()
                callback.onPayCancelled()
            },
            onClose = {
                callback.onCancel()
                callback.onPayClose()
            }
        )
    }

    /** The pay guide shown before a call; the same choices as [showPayDialog]. */
    fun showPayGuide(
        scene: String,
        anchor: View?,
        type: Int,
        callback: PayCallback,
        style: Int,
        allowTrail: Boolean = false,
        extraData: Any? = null
    ) = showPayDialog(scene, anchor, type, callback, style, allowTrail, extraData)

    /** Lets the user pick between buying VIP and buying coins. */
    fun showPayPopup(
        type: Int,
        anchor: View?,
        mode: Int,
        callback: PayPopupCallback,
        style: Int,
        allowTrail: Boolean = false,
        extraData: Any? = null
    ) {
        PayChoicePopup.show(
            this, anchor, "Not enough coins", "Become VIP or buy coins to chat with her~",
            "Get VIP", "Buy Coins",
            onFirst = { callback.onBuyVip() },
            onSecond = { callback.onBuyCoins() },
            onClose = {}
        )
    }

    /** Shows the limited offer of the special SKU while its countdown runs. */
    open fun showBuyCountDown() {
        val sku = CommonConfig.instance.selectedSku ?: return
        if (sku.expireTime <= System.currentTimeMillis() || isFinishing || isDestroyed) return
        ViewUtils.createSkuDialog(this, sku, getPageCode(), "-1", object : BillingRepository.BuyCallBack {
            override fun buySuccess(amount: Int) {}
            override fun buyFailed(reason: String) {}
        }).showAtLocation(window.decorView, android.view.Gravity.BOTTOM, 0, 0)
    }

    /** Tells the user the coins ran out and offers the coin SKUs. */
    open fun showCoinFinishPop() {
        if (isFinishing || isDestroyed) return
        val view = LayoutInflater.from(this).inflate(R.layout.popu_coins_run_out, null)
        ViewUtils.showCoinsRunOutPopup(this, view, object : ViewUtils.PurchaseCallback {
            override fun onSuccess() {}
            override fun dismiss() {}
            override fun buyFailed(reason: String?) {}
        }, -1, "", getPageCode(), "coins_run_out").show(window.decorView)
    }
}
