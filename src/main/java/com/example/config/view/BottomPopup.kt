/*
 * Drives a bottom sheet whose contents depend on one check made when the views are built: isEnough
 * picks between a single confirm button and a list of purchasable SKUs. In the purchase branch,
 * skus chooses the list and setupBilling opens a billing connection. That connection's success
 * callback closes the sheet, and the button hands it the chosen SKU. The closedByButton flag is
 * shared by the button handlers, the purchase callback and onPopupWindowDismiss. Instances come
 * only from create, which fills a default spacing.
 */
package com.example.config.view

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.Purchase
import com.example.config.BillingRepository
import com.example.config.CommonConfig
import com.example.config.ImageLoader
import com.example.config.R
import com.example.config.SpUtils
import com.example.config.SystemUtil
import com.example.config.ViewUtils
import com.example.config.coin.SkuAdapter
import com.example.config.config.AppConfigKeys
import com.example.config.model.SkuModel
import com.example.config.setSingleClickListener
import com.zyyoona7.popup.BasePopup

/**
 * The buy sheet at the bottom of a screen. When [buyType] has a price (type 1) and the user has
 * [amount] coins and that price, or is VIP (type 0), its button spends them: ClickCallBack.enoughClick(0),
 * or 2 with the checkbox ticked; closing it gives enoughClick(1). Otherwise (a [buyType] without a
 * price sells coins) it lists the coin (type 1) or VIP (type 0) SKUs and the button buys the chosen
 * one through billing, answering BuyCallBack.
 */
class BottomPopup private constructor(
    private val activity: FragmentActivity,
    private val type: Int,
    private val amount: Int,
    private val pageUrl: String,
    private val buyType: String,
    private val clickCallBack: ViewUtils.ClickCallBack?,
    private val dismissListener: ViewUtils.PopDismissListener?,
    private val buyCallBack: BillingRepository.BuyCallBack?,
    private val buyBtnStr: String,
    private val notEnoughStr: String,
    private val notEnoughBtStr: String,
    private val buyReason: String,
    private val authorId: String,
    private val girlUrl: String,
    private val checkBoxStr: String,
    private val buyLabelStr: String,
    private val stepSpace: Int,
    private val cancelable: Boolean
) : BasePopup<BottomPopup>() {

    /**
     * Created only in the purchase branch of initViews and null in the confirm branch, so the
     * null-safe calls at click and dismiss time then do nothing.
     */
    private var billingRepository: BillingRepository? = null
    private var adapter: SkuAdapter? = null
    /**
     * Set before dismiss() by the confirm button and by a successful purchase; without it the
     * dismiss handler would also send enoughClick(1) after a completed action.
     */
    private var closedByButton = false

    init {
        setContext(activity)
    }

    /** Whether the user can pay the price of [buyType] from the coins or VIP already held. */
    private fun isEnough(): Boolean =
        if (type == 0) CommonConfig.instance.isVipActive()
        else CommonConfig.instance.priceOf(buyType) > 0 && CommonConfig.instance.quotaUsed >= amount &&
            CommonConfig.instance.canAfford(buyType)

    override fun initAttributes() {
        setContentView(R.layout.popu_coin_buy, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setFocusAndOutsideEnable(cancelable)
        setBackgroundDimEnable(true)
        setDimValue(0.4f)
    }

    override fun initViews(view: View?, popup: BottomPopup?) {
        findViewById<TextView>(R.id.title)?.text = buyLabelStr
        findViewById<ImageView>(R.id.icon)?.let { icon ->
            if (girlUrl.isEmpty()) icon.visibility = View.GONE else ImageLoader.with(activity).load(girlUrl).into(icon)
        }
        val check = findViewById<CheckBox>(R.id.checkbox)
        check?.text = checkBoxStr
        // The checkbox shows only with a label; its ticked state matters only in the confirm
        // branch, where it turns the callback code 0 into 2.
        check?.visibility = if (checkBoxStr.isEmpty()) View.GONE else View.VISIBLE
        findViewById<View>(R.id.close)?.setSingleClickListener { dismiss() }
        val ok = findViewById<TextView>(R.id.ok)
        val tip = findViewById<TextView>(R.id.tip)
        val list = findViewById<RecyclerView>(R.id.list)
        // Decided once here: if coins or VIP change while the sheet is open, it stays in the
        // branch chosen at build time.
        if (isEnough()) {
            tip?.visibility = View.GONE
            list?.visibility = View.GONE
            ok?.text = buyBtnStr.ifEmpty { "OK" }
            ok?.setSingleClickListener {
                // Must precede dismiss(), since the dismiss handler reads this flag to decide
                // whether to report a plain close.
                closedByButton = true
                dismiss()
                clickCallBack?.enoughClick(if (check?.isChecked == true) 2 else 0)
            }
            return
        }
        tip?.text = notEnoughStr
        tip?.visibility = if (notEnoughStr.isEmpty()) View.GONE else View.VISIBLE
        // An empty notEnoughBtStr falls back to a label by type, e.g. type 0 shows Get VIP.
        ok?.text = notEnoughBtStr.ifEmpty { if (type == 0) "Get VIP" else "Buy Coins" }
        val skus = skus()
        setupBilling(skus)
        val skuAdapter = SkuAdapter(99, skus, pageUrl)
        // Preselects the first SKU flagged ifDefault; indexOfFirst gives -1 when none is, which
        // coerceAtLeast turns into 0, the first row.
        skuAdapter.selectPosition(skus.indexOfFirst { it.ifDefault }.coerceAtLeast(0))
        skuAdapter.setOnItemClick(object : SkuAdapter.OnSkuClickListener {
            override fun onSkuClick(sku: SkuModel, position: Int) {
                skuAdapter.selectPosition(position)
            }
        })
        adapter = skuAdapter
        list?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        // Spacing is added only for a positive stepSpace; create already turned a negative one
        // into 3.5 dp, so only zero gives none.
        if (stepSpace > 0) list?.addItemDecoration(SpaceItemDecoration(0, stepSpace))
        list?.adapter = skuAdapter
        ok?.setSingleClickListener {
            // getOrNull covers an empty list or a selection beyond it: the click then does
            // nothing.
            val sku = skus.getOrNull(skuAdapter.choosedPosition) ?: return@setSingleClickListener
            billingRepository?.buyReason = buyReason
            billingRepository?.setLoggingEnabled(true)
            // VIP SKUs are bought through purchaseSku with the whole model, coin SKUs only by
            // goodsId; a null goodsId makes the click do nothing.
            if (type == 0) billingRepository?.purchaseSku(sku) else sku.goodsId?.let { billingRepository?.purchaseInApp(it) }
        }
    }

    /** The SKUs on sale: the server's products first, then the stored lists, then the catalog. */
    private fun skus(): ArrayList<SkuModel> {
        val products = CommonConfig.instance.chatProducts
        val fromServer = if (type == 0) products?.vip else products?.coins
        if (!fromServer.isNullOrEmpty()) return ArrayList(fromServer)
        val key = if (type == 0) AppConfigKeys.ConfigInstance.vipKey else AppConfigKeys.ConfigInstance.coinKey
        val stored = SpUtils.getInstances().getList(key, SkuModel::class.java)
        if (stored.isNotEmpty()) return ArrayList(stored)
        // Last fallback, e.g. for type 1 with no server coins and nothing stored: the catalog's
        // coinList, or an empty list when that is null.
        val catalog = if (type == 0) BillingRepository.SkuCatalog.instance.vipList else BillingRepository.SkuCatalog.instance.coinList
        return ArrayList(catalog.orEmpty())
    }

    private fun setupBilling(skus: List<SkuModel>) {
        billingRepository = BillingRepository(object : BillingRepository.PurchaseCallback {
            override fun onPurchaseSuccess(purchase: Purchase, sku: SkuModel, msgType: Int) {
                // A success closes the sheet as a completed action, then reports the SKU's num to
                // the buy callback.
                closedByButton = true
                dismiss()
                buyCallBack?.buySuccess(sku.num)
            }

            override fun onPurchaseFailed(reason: String, msgType: Int) {
                buyCallBack?.buyFailed(reason)
            }
        }, pageUrl).also {
            it.authorId = authorId
            // The source is buyType, set at connection time; buyReason is applied only when the
            // button is clicked.
            it.sourceReason = buyType
            it.connectToBillingService()
        }
    }

    override fun onPopupWindowDismiss() {
        adapter?.cancelCountdowns()
        // Detaches this sheet's callback before ending the billing connection.
        billingRepository?.setCallback(null)
        billingRepository?.endDataSourceConnections()
        // Any close not flagged by the button or a purchase, e.g. the close view or an outside
        // tap, reports 1.
        if (!closedByButton) clickCallBack?.enoughClick(1)
        dismissListener?.onDismiss()
    }

    /** Shows the sheet at the bottom of [anchor]'s window. */
    fun show(anchor: View?, gravity: Int = Gravity.BOTTOM, x: Int = 0, y: Int = 0) {
        // A null anchor falls back to the activity's decor view.
        showAtLocation(anchor ?: activity.window.decorView, gravity, x, y)
    }

    fun showPop(anchor: View?, gravity: Int, x: Int, y: Int) = show(anchor, gravity, x, y)

    companion object FACTORY {
        // A negative stepSpace becomes 3.5 dp in pixels; zero and positive values pass through
        // unchanged.
        fun create(
            activity: FragmentActivity,
            type: Int,
            amount: Int,
            pageUrl: String,
            buyType: String,
            clickCallBack: ViewUtils.ClickCallBack?,
            dismissListener: ViewUtils.PopDismissListener?,
            buyCallBack: BillingRepository.BuyCallBack?,
            buyBtnStr: String,
            notEnoughStr: String,
            notEnoughBtStr: String,
            buyReason: String,
            authorId: String,
            girlUrl: String,
            checkBoxStr: String,
            buyLabelStr: String,
            stepSpace: Int,
            cancelable: Boolean
        ): BottomPopup = BottomPopup(
            activity, type, amount, pageUrl, buyType, clickCallBack, dismissListener, buyCallBack, buyBtnStr,
            notEnoughStr, notEnoughBtStr, buyReason, authorId, girlUrl, checkBoxStr, buyLabelStr,
            if (stepSpace < 0) SystemUtil.dp2px(3.5f) else stepSpace, cancelable
        )
    }
}
