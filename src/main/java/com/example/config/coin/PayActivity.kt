/*
 * Runs the purchase screen for one SKU passed in the launching Intent: onCreate reads the SKU,
 * author id and chat id, builds the payment-method list from CommonConfig.pendingList, then sets
 * up Google Play billing through BillingRepository. The pay button dispatches on payType. Google
 * purchases go to BillingRepository, PayPal first requests an order URL from ApiService, and the
 * wallet URL is assembled locally; both of those open PayWebActivity for a result. Coupons are
 * picked in CouponDialog and come back through the RxBus tag SELECT_COUPON, which updates
 * selectedCoupon and the price texts. payType, selectedSku and selectedCoupon are shared state
 * read at click time.
 */
package com.example.config.coin

import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.Purchase
import com.example.coin.ui.add.AddFragment
import com.example.config.BillingRepository
import com.example.config.CommonConfig
import com.example.config.EventTracker
import com.example.config.PurchaseAnalytics
import com.example.config.R
import com.example.config.setSingleClickListener
import com.example.config.StatusBarUtils
import com.example.config.SystemUtil
import com.example.config.UrlBuilder
import com.example.config.base.BasePayActivity
import com.example.config.dialog.coupon.CouponDialog
import com.example.config.log.umeng.log.EventLogger
import com.example.config.model.CommonResponseT
import com.example.config.model.CouponModel
import com.example.config.model.PayListItem
import com.example.config.model.PayOrderModel
import com.example.config.model.SkuModel
import com.example.config.ApiService
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.zyyoona7.popup.EasyPopup

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * Request code for PayWebActivity; onActivityResult matches it to close this screen after any web
 * payment ends.
 */
private const val REQUEST_CODE_PAY_FOR_RESULT = 1000
/**
 * Result code that, together with the request code, triggers the TO_PERSONAL_INFO post.
 */
private const val PAYMENT_STATUS_SUCCESS_CODE = 2000

class PayActivity : BasePayActivity() {
    private val pageName = "Pay"
    /**
     * Filled from the INTENT_DATA extra and null when that extra is absent; showPaymentSuccess's
     * OK button also reassigns it before clicking pay again.
     */
    var selectedSku: SkuModel? = null
    /**
     * Changed only by onSelectCoupon; read when building the PayPal order and the wallet URL.
     */
    var selectedCoupon: CouponModel? = null
        private set
    var billingRepository: BillingRepository? = null
        private set
    /**
     * Subscription of the latest PayPal order request; each PayPal click overwrites it, and
     * onDestroy disposes it if still active.
     */
    var disposable: Disposable? = null
    var payListAdapter: PayListAdapter? = null
        private set
    /**
     * Defaults to GOOGLE, is replaced by the method at index 0 of pendingList in initPayList, and
     * changes on list clicks; the pay button, coupon counting and the coupon dialog all read it.
     */
    var payType = PayType.GOOGLE
    private val payList = mutableListOf<PayListItem>()
    var buyNumberView: AppCompatTextView? = null
    /**
     * Failure popup, built once and reused for later failures; reset to null when showing it
     * throws, so the next failure builds a new one.
     */
    var popup : EasyPopup? = null
    var authorId = ""
        private set
    /**
     * The "-1" default matches the fallback parseIntent uses when CHAT_ID is missing.
     */
    var chatId = "-1"
        private set
    enum class PayType {
        PAYPAL, GOOGLE, WALLET
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay)
        StatusBarUtils.setStatusBarColor(this, Color.WHITE, 0)
        StatusBarUtils.setLightStatusBar(this)
        // parseIntent must run before initPayList and initBilling, because both read selectedSku,
        // authorId and chatId; initPayList also sets payType before initBilling counts coupons for
        // it.
        val intent = intent
        parseIntent(intent)
        initPayList()
        initBilling()
        EventLogger.instance
            .trackPageShow(pageName)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending PayPal order response so its handler cannot start PayPalWebActivity
        // after destruction.
        disposable?.takeIf { !it.isDisposed }?.dispose()
        popup?.dismiss()
        // 解除回调，停止向已销毁的 Activity 分发事件
        billingRepository?.setBuyCallback(null)
        // Runs after the callback is cleared, so no purchase result reaches this Activity while
        // the connection closes.
        billingRepository?.endDataSourceConnections()
    }
    
    /**
     * Receives the coupon posted under SELECT_COUPON on the main thread; a null coupon clears the
     * selection and resets every price to the original.
     */
    @Subscribe(tags = [Tag("SELECT_COUPON")], thread = EventThread.MAIN_THREAD)
    fun onSelectCoupon(coupon: CouponModel?) {
        selectedCoupon = coupon
        updateCouponPrice(coupon)
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this request code together with result code 2000 posts TO_PERSONAL_INFO; any end
        // of the web payment closes this screen.
        if (requestCode == REQUEST_CODE_PAY_FOR_RESULT && resultCode == PAYMENT_STATUS_SUCCESS_CODE) {
            RxBus.get().post("TO_PERSONAL_INFO", "")
        }
        if (requestCode == REQUEST_CODE_PAY_FOR_RESULT) finish()
    }
    
    /**
     * 显示支付失败弹框
     *
     * @param message 弹窗显示的消息内容
     * @param errorCode 错误码，null 表示不显示反馈按钮，非 null 表示显示反馈按钮并发送对应错误码
     */
    fun showPaymentFailure(message: String, errorCode: Int?) {
        // Runs on the UI thread so billing callbacks can call it from any thread.
        runOnUiThread {
            if (popup == null) {
                popup = EasyPopup.create()
                popup?.let { p ->
                    p.setContentView(
                        this,
                        R.layout.popu_success,
                        SystemUtil.getScreenWidth(applicationContext) - AutoSizeUtils.dp2px(applicationContext, 40f),
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    p.apply()
                }
            }

            popup?.findViewById<View>(R.id.ok)?.apply {
                this?.setSingleClickListener {
                    // This listener is replaced by the one set on the same button further down.
                    popup!!.dismiss()
                }
            }

            // Kept in a field that points into the shared popup's message view.
            buyNumberView = popup?.findViewById(R.id.buy_number_et)
            buyNumberView?.text = message
            popup?.findViewById<AppCompatTextView>(R.id.title)?.text = "Failed"

            // 如果提供了 errorCode，显示反馈按钮
            if (errorCode != null) {
                val feedbackBtn = popup?.findViewById<Button>(R.id.feedback_bt)
                feedbackBtn?.visibility = View.VISIBLE
                feedbackBtn?.apply {
                    this?.setSingleClickListener {
                        // Sends the numeric code as text, e.g. 7 becomes "7", then closes the
                        // popup.
                        CommonConfig.instance.sendFailedFeedback(errorCode.toString())
                        popup?.dismiss()
                    }
                }
            } else {
                // Hidden when there is no code, so a reused popup does not keep the button from an
                // earlier failure that had one.
                popup?.findViewById<Button>(R.id.feedback_bt)?.visibility = View.GONE
            }

            popup?.findViewById<Button>(R.id.cancel)?.apply {
                this?.setSingleClickListener {
                    popup?.dismiss()
                }
            }
            // Replaces the OK listener set above: OK now dismisses and runs the pay button's
            // handler again with the current payType and selectedSku.
            popup?.findViewById<Button>(R.id.ok)?.apply {
                this?.setSingleClickListener {
                    popup?.dismiss()
                    // 重新触发支付
                    this@PayActivity.findViewById<AppCompatButton>(R.id.pay_btn)?.performClick()
                }
            }

            // Showing a window on a finishing or destroyed Activity would fail, so the popup is
            // only shown while the Activity is alive.
            if (!isFinishing && !isDestroyed) {
                try {
                    popup?.showAtLocation(window?.decorView, Gravity.CENTER, 0, 0)
                } catch (e: Exception) {
                    e.printStackTrace()
                    popup = null
                }
            }
        }
    }
    
    /**
     * Builds a new popup on every call. OK makes the purchased sku the selection and clicks pay
     * again; Cancel posts TO_PERSONAL_INFO.
     */
    fun showPaymentSuccess(sku: SkuModel, content: String) {
        runOnUiThread {
            val popupView = EasyPopup.create()
            popupView.let { p->
                p.setContentView(
                    this,
                    R.layout.popu_success,
                    SystemUtil.getScreenWidth(applicationContext) - AutoSizeUtils.dp2px(applicationContext, 40f),
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                p.apply()
            }
            popupView.findViewById<AppCompatTextView>(R.id.buy_number_et)?.text = content
            popupView.findViewById<View>(R.id.ok)?.apply {
                this?.setSingleClickListener {
                    popupView.dismiss()
                    selectedSku = sku
                    // 重新触发支付
                    this@PayActivity.findViewById<AppCompatButton>(R.id.pay_btn)?.performClick()
                }
            }
            (popupView.findViewById<Button>(R.id.cancel))?.setSingleClickListener {
                popupView.dismiss()
                RxBus.get().post("TO_PERSONAL_INFO", "")
            }
            if (!isFinishing && !isDestroyed) {
                popupView.showAtLocation(window?.decorView, Gravity.CENTER, 0, 0)
            }
          
        }
    }

    fun initBilling() {
        //查询优惠券数量
        initAvailableCouponCount()
        // A null SKU or any type other than "Coins" and "VIP" keeps the layout's icon and text and
        // records no pay channel.
        when (selectedSku?.type) {
            "Coins" -> {
                findViewById<ImageView>(R.id.coin_icon).setImageResource(R.drawable.coin_log)
                selectedSku?.num?.let {
                    // A count of 0 or less keeps the layout's default text.
                    if (it > 0) {
                        findViewById<TextView>(R.id.coins).text = it.toString()
                    }
                }
                // 金币购买时记录渠道
                CommonConfig.instance.setPayChannel("pay_buy_coins")
            }
            "VIP" -> {
                findViewById<ImageView>(R.id.coin_icon).setImageResource(R.drawable.vip_icon)
                selectedSku?.title?.let {
                    findViewById<TextView>(R.id.coins).text = it
                }
                // VIP 购买时记录渠道
                CommonConfig.instance.setPayChannel("pay_buy_vip")
            }
        }
        
        // 记录商品ID
        CommonConfig.instance.setGoodsId(selectedSku?.goodsId.toString())
    
        // Buy 按钮显示逻辑
        updatePriceText()
        
        // Both callbacks catch everything, so an error while showing a popup never reaches
        // BillingRepository.
        billingRepository = BillingRepository(object : BillingRepository.PurchaseCallback {
            override fun onPurchaseSuccess(purchase: Purchase, sku: SkuModel, responseCode: Int) {
                // The sku is tracked before the success popup, so tracking happens even if the
                // popup throws.
                PurchaseAnalytics.trackSkuEnd(sku, "start_callback")
                try {
                    showPaymentSuccess(sku, "Congratulations for your purchase success!")
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }

            override fun onPurchaseFailed(message: String, responseCode: Int) {
                try {
                    // The billing response code is passed as errorCode, so every billing failure
                    // shows the feedback button.
                    showPaymentFailure("You have cancelled the payment or network error occurred, payment is not completed. Please check!", responseCode)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }, AddFragment.source)
        // The ids are copied after construction and before connectBilling, so the repository holds
        // them from the first connection.
        billingRepository?.chatId = chatId
        billingRepository?.authorId = authorId
        billingRepository?.logEnable = true
        billingRepository?.connectBilling()
    }

    /**
     * Pay 按钮
     * Google Pay 走官方接口
     * 其他走 WebView
     */
    fun initPayList() {
        // Shows or hides the coupon row based only on whether any coupon exists.
        updateCouponViewVisibility()
        findViewById<ConstraintLayout>(
            R.id.cl_coupon_select
        )?.apply {
            this?.setSingleClickListener {
                showCouponDialogIfAvailable()
            }
        }

        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.pay_list)?.layoutManager = layoutManager

        // Cleared so that calling this again does not duplicate entries.
        payList.clear()
        // Order follows pendingList, and only index 0 becomes the default. For ["other","paypal"],
        // the first entry is dropped, PayPal is added without being the default, and payType stays
        // GOOGLE.
        CommonConfig.instance.pendingList.forEachIndexed { index, it ->
            val item = when (it) {
                "googlePay" -> {
                    // Google Pay gets no extra coins; the other two use ppExtraCoins, which is
                    // null when there is no SKU.
                    PayListItem(type = "gp", isRec = false, isDefault = false, extraCoins = 0)
                }

                "payerMax" -> PayListItem(
                    type = "wallet",
                    isRec = false,
                    isDefault = false,
                    extraCoins = selectedSku?.ppExtraCoins
                )

                "paypal" -> PayListItem(
                    type = "pp",
                    isRec = false,
                    isDefault = false,
                    extraCoins = selectedSku?.ppExtraCoins
                )

                else -> {
                    null
                }
            }
            if (item != null) {
                if (index == 0) {
                    item.isDefault = true
                    item.isRec = true
                    payType = when (it) {
                        "paypal" -> PayType.PAYPAL
                        "googlePay" -> PayType.GOOGLE
                        else -> PayType.WALLET
                    }
                }
                payList.add(item)
            }
        }
        payListAdapter = PayListAdapter(R.layout.item_pay_list, payList).apply {
            // Selecting a row marks it, switches payType, opens the coupon dialog or resets
            // prices, and then logs the choice.
            setOnItemClickListener { adapter, view, position ->
                payListAdapter?.selectDefaultItem(position)
                val item = adapter.data[position] as PayListItem
                when (item.type) {
                    "gp" -> {
                        payType = PayType.GOOGLE
                        showCouponDialog()
                    }

                    "pp" -> {
                        payType = PayType.PAYPAL
                        showCouponDialog()
                    }

                    "wallet" -> {
                        payType = PayType.WALLET
                        showCouponDialog()
                    }
                }
              
                // 记录支付方式选择
                try {
                    val channelName = when (payType) {
                        PayType.GOOGLE -> "Google Pay"
                        PayType.PAYPAL -> "Paypal"
                        else -> "Wallet"
                    }
                    
                    EventTracker.track(mapOf(
                        "click_name" to channelName,
                        "click_action" to "SELECT",
                        "click_element" to "BUTTON",
                        "project_type" to selectedSku?.goodsId.toString(),
                        "page_url" to pageName,
                        "source_channel" to if (selectedSku?.type == "VIP") "pay_buy_vip" else "pay_buy_coins",
                        "recharge_channels" to channelName
                    ))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Child clicks change the method the same way as row clicks but log nothing; negative
            // positions are ignored.
            setOnItemChildClickListener { adapter, view, position ->
                if (position < 0) return@setOnItemChildClickListener
                payListAdapter?.selectDefaultItem(position)
                val item = adapter.data[position] as PayListItem
                when (item.type) {
                    "gp" -> {
                        payType = PayType.GOOGLE
                        showCouponDialog()
                    }

                    "pp" -> {
                        payType = PayType.PAYPAL
                        showCouponDialog()
                    }

                    "wallet" -> {
                        payType = PayType.WALLET
                        showCouponDialog()
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.pay_list)?.adapter = payListAdapter

        //支付按钮
        findViewById<AppCompatButton>(R.id.pay_btn)?.apply {
            // After starting the flow for the current payType, the click is logged whether or not
            // a payment actually started.
            this?.setSingleClickListener {
                //启动支付
                when (payType) {
                    PayType.PAYPAL -> {
                        // A missing coupon or SKU sends the text "null" as couponId or productId,
                        // because toString runs on the nullable value.
                        disposable = ApiService.createPayOrder(
                            mapOf("productId" to selectedSku?.id.toString(),
                                "authorId" to authorId,
                                "chatId" to chatId,
                                "couponId" to selectedCoupon?.id.toString())
                        ).subscribe(Consumer<CommonResponseT<PayOrderModel>> { t ->
                            t?.let {
                                // The web page opens only when the response carries a URL; without
                                // one, nothing is shown.
                                it.data?.url?.let { url ->
                                    // 拉起 WebView
                                    val intent = Intent(this@PayActivity, PayWebActivity::class.java)
                                    val bundle = Bundle().apply {
                                        putSerializable("PARAMS", selectedSku)
                                        putString("URL", url)
                                        putString("PAY_TYPE", getPayTypeKey())
                                        putString("ID", authorId)
                                    }
                                    intent.putExtras(bundle)
                                    startActivityForResult(intent, REQUEST_CODE_PAY_FOR_RESULT)
                                }
                            }
                        }, Consumer<Throwable> {
                            // A null code hides the feedback button in the failure popup.
                            showPaymentFailure("Request failed！", null)
                            it.printStackTrace()
                        })
                    }

                    PayType.WALLET -> {
                        // The wallet page URL is the fixed base followed by UrlBuilder.buildUrl of
                        // both maps merged; the two maps have no common keys.
                        var productName = selectedSku?.title.toString()
                        var productId = selectedSku?.id.toString()
                        var urlBuilder = StringBuilder()
                        urlBuilder.append("https://pay.example/recharge.html")
                        val params = mapOf("productName" to productName,
                            "productId" to productId,
                            "oriPrice" to selectedSku?.price.toString())
                        val params2 = mapOf(
                            "price" to if(selectedCoupon == null || selectedCoupon?.offPrice == null) selectedSku?.price.toString() else selectedCoupon?.offPrice?.toDouble().toString(),
                            "couponName" to (selectedCoupon?.title ?: ""),
                            "couponId" to (selectedCoupon?.id?.toString() ?: ""),
                            "authorId" to authorId,
                            "chatId" to chatId
                        )
                        urlBuilder.append(UrlBuilder.buildUrl(params + params2))
                        // 拉起 WebView
                        val intent = Intent(this@PayActivity, PayWebActivity::class.java)
                        val bundle = Bundle().apply {
                            putSerializable("PARAMS", selectedSku)
                            putString("URL", urlBuilder.toString())
                            putString("PAY_TYPE", getPayTypeKey())
                            putString("ID", authorId)
                        }
                        intent.putExtras(bundle)
                        startActivityForResult(intent, REQUEST_CODE_PAY_FOR_RESULT)
                    }

                    PayType.GOOGLE -> {
                        // Coins buy the goodsId with purchaseInApp and VIP passes the whole SKU to
                        // purchaseSku; other types start nothing. No coupon is passed to Google
                        // billing.
                        billingRepository?.logEnable = true
                        when (selectedSku?.type) {
                            "Coins" -> {
                                billingRepository?.buyReason = "pay_buy_coin"
                                selectedSku?.goodsId?.let { billingRepository?.purchaseInApp(it) }
                            }

                            "VIP" -> {
                                billingRepository?.buyReason = "pay_buy_vip"
                                selectedSku?.let { billingRepository?.purchaseSku(it) }
                            }
                        }
                    }
                }
                
                // 记录支付点击事件
                try {
                    val channelName = when (payType) {
                        PayType.GOOGLE -> "Google Pay"
                        PayType.PAYPAL -> "Paypal"
                        else -> "Wallet"
                    }
                    val channel = if (selectedSku?.type == "VIP") "pay_buy_vip" else "pay_buy_coins"
                    
                    // click_name joins "pay$" and the price, so a price of 9.99 gives "pay$9.99".
                    EventTracker.track(mapOf(
                        "click_name" to "pay$${selectedSku?.price}",
                        "click_action" to "ADD",
                        "click_element" to "BUTTON",
                        "page_url" to pageName,
                        "project_type" to selectedSku?.goodsId.toString(),
                        "author_id_str" to authorId,
                        "page_url_parameter" to "author_id=" + authorId,
                        "source_channel" to channel,
                        "recharge_channels" to channelName
                    ))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        findViewById<ImageView>(R.id.iv_close)?.apply {
            this?.setSingleClickListener {
                finish()
            }
        }
    }

    /**
     * Each key's default applies only when the extras exist but lack that key. With no extras at
     * all, authorId and chatId become the text "null".
     */
    fun parseIntent(intent: Intent) {
        selectedSku = (intent.extras?.getSerializable("INTENT_DATA") as SkuModel?)
        authorId = intent.extras?.getString("AUTHOR_ID", "").toString()
        chatId = intent.extras?.getString("CHAT_ID", "-1").toString()
    }

    /**
     * 获取当前支付方式对应的 key
     */
    private fun getPayTypeKey(): String = when (payType) {
        // These keys match the pendingList entries read in initPayList and the payTypeList values
        // checked in calculateCouponCount.
        PayType.PAYPAL -> "paypal"
        PayType.GOOGLE -> "googlePay"
        PayType.WALLET -> "payerMax"
    }

    /**
     * Counts coupons whose limit is at most the SKU price and whose payTypeList holds the current
     * key or "all". A null payTypeList is never counted. The !! on the price needs selectedSku to
     * be set. For a price of 9.99, a coupon limited at 10 is skipped, and a coupon limited at 5
     * with ["paypal"] counts only while payType is PAYPAL.
     */
    suspend fun calculateCouponCount(): Int {
        var count = 0
        withContext(Dispatchers.Default) {
            val allCoupons = CommonConfig.instance.coupons
            for (i in allCoupons.indices) {
                val limitPrice = allCoupons[i].limit
                if (limitPrice > selectedSku?.price!!) continue // 跳过不符合条件的优惠券
                val payTypeList = allCoupons[i].payTypeList
                // && binds tighter than ||, so a coupon is skipped when its list is null or when
                // the list lacks both the key and "all".
                if (payTypeList == null || 
                    (!payTypeList.contains(getPayTypeKey())) &&
                    (!payTypeList.contains("all"))
                ) {
                    continue  // 跳过不支持当前支付方式的优惠券
                }
                count += 1
                
            }
        }
        return count
    }


    private fun initAvailableCouponCount() {

        // The counting runs on Dispatchers.Default inside calculateCouponCount, and the result is
        // written on Main; zero shows as "0 available coupons".
        CoroutineScope(Dispatchers.Main).launch {
            //在UI线程中执行的内容
            val couponCount = calculateCouponCount()
            findViewById<TextView>(R.id.tv_coupon_price)
                .text = "${couponCount} available coupons"
        }
    }
    
    /**
     * 检查是否有优惠券可用
     */
    private fun hasCoupons(): Boolean {
        // Only checks that some coupon exists, not whether any fits this price or payment method.
        val coupons = CommonConfig.instance.coupons
        return coupons.isNotEmpty()
    }

    /**
     * 显示优惠券对话框
     * 统一入口，只在有券时显示
     */
    private fun showCouponDialog() {
        // With coupons, opens the dialog for the SKU price and method key, and the pick returns
        // through SELECT_COUPON. Without any, clears the coupon text and resets prices to the
        // original.
        if (hasCoupons()) {
            val price = selectedSku?.price
            val payTypeKey = when (payType) {
                PayType.GOOGLE -> "googlePay"
                PayType.PAYPAL -> "paypal"
                else -> "payerMax"
            }
            CouponDialog.newInstance(price, payTypeKey)
                .show(supportFragmentManager, "CouponBottomDialog")
        } else {
            updatePriceText()
            // 无优惠券时：隐藏优惠券提示文案，重置价格列表为原价
            findViewById<TextView>(R.id.tv_coupon_price)?.text = ""
            payListAdapter?.setPrices(payType, null, null)
        }
    }

    /**
     * 有优惠券时显示对话框
     */
    private fun showCouponDialogIfAvailable() {
        // Same dialog as showCouponDialog, but does nothing when there are no coupons; the coupon
        // row uses it.
        if (hasCoupons()) {
            val price = selectedSku?.price
            val payTypeKey = when (payType) {
                PayType.GOOGLE -> "googlePay"
                PayType.PAYPAL -> "paypal"
                else -> "payerMax"
            }
            CouponDialog.newInstance(price, payTypeKey)
                .show(supportFragmentManager, "CouponBottomDialog")
        }
    }

    /**
     * 更新 Buy 按钮价格文本（原价）
     */
    private fun updatePriceText() {
        // A null SKU or a price of 0 or less leaves both texts as they were.
        selectedSku?.let { sku ->
            val price = sku.price
            if (price > 0) {
                findViewById<TextView>(R.id.price_value)?.text = ("$${price}")
                // For a price of 9.99 the button reads "Pay\t\t$9.99".
                findViewById<Button>(R.id.pay_btn)?.text = ("Pay\t\t$${price}")
            }
        }
    }

    /**
     * 更新优惠券价格显示
     *
     * @param coupon 选中的优惠券，null 表示清除
     */
    private fun updateCouponPrice(coupon: CouponModel?) {
        findViewById<TextView>(R.id.tv_coupon_price)?.text = (coupon?.title ?: "")
        
        // A coupon without offPrice falls through to the run block below and resets to the
        // original price.
        coupon?.offPrice?.toDouble()?.let { couponPrice ->
            if (couponPrice == selectedSku?.price) {
                // 优惠券价格等于原价：重置为原价显示
                findViewById<Button>(R.id.pay_btn)?.text = ("Pay\t\t$${selectedSku?.price}")
                selectedSku?.price?.let { payListAdapter?.setPrices(payType, null, null) }
            } else {
                val priceSpan =
                    SpannableString("Pay\t\t$${selectedSku?.price}\t\t->\t\t$${couponPrice}")
                // "Pay\t\t$" is six characters, so the span starts at the "$" at index 5. For a
                // price of 9.99, the end is 4 + 6 = 10, striking "$9.99".
                priceSpan.setSpan(
                    PriceStrikeSpan(),
                    5,
                    selectedSku?.price.toString().length + 6,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                findViewById<Button>(R.id.pay_btn)?.text = priceSpan
                // 更新支付方式列表价格显示：有优惠时显示原价删除线和优惠价
                selectedSku?.price?.let { originPrice ->
                    payListAdapter?.setPrices(payType, couponPrice, originPrice)
                }
            }
        } ?: run {
            // 清除优惠券或列表未更新：重置为原价显示
            findViewById<Button>(R.id.pay_btn)?.text = ("Pay\t\t$${selectedSku?.price}")
            // 清除优惠时重置列表为原价显示
            selectedSku?.price?.let { payListAdapter?.setPrices(payType, null, null) }
        }
    }

    /**
     * Both the coupon row and its label follow hasCoupons, so they show whenever any coupon
     * exists, even one that fits neither price nor method.
     */
    private fun updateCouponViewVisibility() {
        if (hasCoupons()) {
            findViewById<ConstraintLayout>(R.id.cl_coupon_select)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.pay_coupon_select)?.visibility = View.VISIBLE
        } else {
            findViewById<ConstraintLayout>(R.id.cl_coupon_select)?.visibility = View.GONE
            findViewById<TextView>(R.id.pay_coupon_select)?.visibility = View.GONE
        }
    }
    
    /**
     * ClickableSpan with an empty onClick, used only for its updateDrawState hook to draw the
     * original price struck through in light gray.
     */
    class PriceStrikeSpan : ClickableSpan() {
        override fun onClick(widget: View) {}

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // OR-ing keeps the paint's existing flags and adds strike-through.
            ds.flags = ds.flags or Paint.STRIKE_THRU_TEXT_FLAG
            ds.color = Color.parseColor("#EAEAEA")
        }
    }
}
