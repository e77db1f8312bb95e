/*
 * Shows a full-width, timed offer popup for one SkuModel, with a live countdown, its title, price
 * and struck-through original price. The init block stores the constructor arguments, and
 * initViews binds the views, builds a BillingRepository and wires the buy, product, close and more
 * clicks before it starts the countdown. A buy click either launches a Play Billing purchase
 * through the repository or opens PayActivity. The repository's PurchaseCallback shows a success
 * or failure dialog and forwards the result to buyCallback. goodsId holds the last product sent to
 * billing, so the failure dialog's retry can reuse it. Dismissal cancels the timer, clears the
 * repository's callback and ends its connections.
 */
package com.example.config.view

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.Purchase
import com.example.config.App2
import com.example.config.BillingRepository
import com.example.config.CommonConfig
import com.example.config.GooglePayChecker
import com.example.config.R
import com.example.config.setSingleClickListener
import com.example.config.ThreadUtils
import com.example.config.TimeUtils
import com.example.config.ToastUtil
import com.example.config.PurchaseAnalytics
import com.example.config.coin.AddActivity
import com.example.config.coin.PayActivity
import com.example.config.config.AppConfigKeys
import com.example.config.model.SkuModel
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * Timed offer popup for one SkuModel. Purchases go through BillingRepository or are handed to
 * PayActivity, and the popup dismisses itself when the countdown ends.
 */
class LimitOfferPopup(mContext: FragmentActivity, skuModel: SkuModel, pageUrl: String, chatId: String, buyCallback: BillingRepository.BuyCallBack) : com.zyyoona7.popup.BasePopup<LimitOfferPopup>() {

    /**
     * Created in startCountdown and cancelled in onPopupWindowDismiss. It stays null when the time
     * view is missing.
     */
    private var countDownTimer: CountDownTimer? = null
    var timeText: TextView? = null
        private set
    private var skuNameText: TextView? = null
    private var skuPriceText: TextView? = null
    private var buyText: TextView? = null
    private var oriPriceText: TextView? = null

    private var moreText: TextView? = null
    private var closeImage: ImageView? = null

    /**
     * Built in initViews and only while activity is non-null. Every later use goes through a safe
     * call, so a null repository turns billing clicks into no-ops.
     */
    var billingRepository:BillingRepository?=null
        private set
    var activity:FragmentActivity?=null
        private set

    var skuModel: SkuModel?=null
        private set
    private var pageUrl : String = ""
    var chatId : String = ""
        private set
    /**
     * Reset in init, then overwritten with the SKU's goodsId on each billing purchase attempt. The
     * failure dialog's retry buys this id.
     */
    var  goodsId:String = ""
    /**
     * Receives buySuccess with the query result or buyFailed with the reason. Both calls are made
     * from the PurchaseCallback built in initViews.
     */
    var buyCallback: BillingRepository.BuyCallBack? = null
        private set
    private var productLayout: ConstraintLayout? = null

    companion object {
        /**
         * Only forwards its arguments to the constructor.
         */
        fun create(mContext: FragmentActivity, skuModel: SkuModel, pageUrl: String, chatId: String, buyCallback: BillingRepository.BuyCallBack): LimitOfferPopup {
            return LimitOfferPopup(mContext,skuModel,pageUrl,chatId,buyCallback)
        }
    }

    override fun initAttributes() {
        // Uses the full width and the height from CommonConfig, with focus and outside interaction
        // disabled and a 40% black dim behind the popup.
        setContentView(R.layout.limit_offer_pop, ViewGroup.LayoutParams.MATCH_PARENT, CommonConfig.instance.popupHeight)
            .setFocusAndOutsideEnable(false)
            .setBackgroundDimEnable(true)
            .setDimValue(0.4f)
            .setDimColor(Color.BLACK)


    }


    /**
     * Runs dismiss() again before its own cleanup. releaseResources also calls this method
     * directly, so both paths share the same teardown.
     */
    override fun onPopupWindowDismiss() {
        super.onPopupWindowDismiss()
        dismiss()
        // The timer is cancelled here so onFinish cannot dismiss again after teardown.
        countDownTimer?.cancel()
        // Detaches the repository's buy callback, then closes the connections that initViews
        // opened with startDataSourceConnections.
        billingRepository?.buyCallback = null
        billingRepository?.endDataSourceConnections()
    }
    /**
     * The constructor parameters are not properties, so they are copied into the nullable fields
     * with private setters. activity is assigned only here, from a non-null parameter.
     */
    init {
        this.activity = mContext
        this.skuModel = skuModel
        this.pageUrl = pageUrl
        this.chatId = chatId
        this.buyCallback = buyCallback
        setContext(mContext)
        goodsId = ""
    }

    override fun initViews(view: View?, popup: LimitOfferPopup?) {

        timeText = findViewById<View>(R.id.time_tv) as TextView
        skuNameText= findViewById<View>(R.id.sku_name) as TextView
        skuPriceText= findViewById<View>(R.id.sku_price) as TextView
        oriPriceText= findViewById<View>(R.id.oriPrice) as TextView
        buyText= findViewById<View>(R.id.buy_tv) as TextView
        moreText= findViewById<View>(R.id.more_tv) as TextView
        closeImage= findViewById<View>(R.id.close_img) as ImageView
        productLayout= findViewById<View>(R.id.product_layout) as ConstraintLayout
        // expireTime is an absolute epoch-millisecond value, so subtracting the current time gives
        // the remaining span. The !! cannot fail here because skuModel was set from a non-null
        // parameter.
        timeText?.text = TimeUtils.formatMinuteSecond(skuModel!!.expireTime - System.currentTimeMillis())
        skuNameText?.text = skuModel?.title.toString()
        skuPriceText?.text = AppConfigKeys.ConfigInstance.getCurrencySymbol() + skuModel!!.price
        // ORs in the strike-through flag and keeps the existing paint flags, so the original price
        // is drawn crossed out.
        oriPriceText?.paintFlags = (oriPriceText?.paintFlags ?: 0) or Paint.STRIKE_THRU_TEXT_FLAG
        oriPriceText?.text = AppConfigKeys.ConfigInstance.getCurrencySymbol() + skuModel!!.oriPrice


        closeImage?.let {
            it.setSingleClickListener {
                dismiss()
            }
        }

        // Closes the offer before it opens AddActivity.
        moreText?.let {
            it.setSingleClickListener {
                dismiss()
                activity?.startActivity(Intent(activity, AddActivity::class.java))
            }
        }

        // activity is non-null at this point because init sets it, so the repository is created.
        // The else branch exists only because the property is nullable.
        billingRepository = if(activity != null){
                    BillingRepository(object : BillingRepository.PurchaseCallback {
                        // Logs the analytics end event, shows the success dialog, then passes
                        // queryResult on to the caller's callback.
                        override fun onPurchaseSuccess(purchase: Purchase, sku: SkuModel, queryResult: Int) {
                            PurchaseAnalytics.trackSkuEnd(sku, "start_callback")
                            showSuccessDialog(sku, "Congratulations for your purchase success!")
                            buyCallback?.buySuccess(queryResult)
                        }

                        // Notifies the caller first. The failure dialog gets queryResult so that
                        // its feedback button can report it.
                        override fun onPurchaseFailed(reason: String, queryResult: Int) {
                            buyCallback?.buyFailed(reason)
                            showFailureDialog("You have cancelled the payment or network error occurred, payment is not completed. Please check!", queryResult)
                        }
                    },pageUrl)
            }else {
            null
        }
        // Logging stays off until a buy click turns it on. The connections opened here stay open
        // until the popup is dismissed.
        billingRepository?.chatId = chatId
        billingRepository?.setLoggingEnabled(false)
        billingRepository?.startDataSourceConnections()

        buyText?.let {
            it.setSingleClickListener {
                // Billing is used when GooglePayChecker reports Google-Pay-only or the SKU is a
                // subscription. A type of exactly "Coins" goes to purchaseInApp, and any other
                // type goes to purchaseSubscription. If goodsId is null, nothing is bought and
                // goodsId keeps its old value. On the billing path the popup stays open, so the
                // result dialogs appear over it.
                if(GooglePayChecker.isGooglePayOnly() || skuModel?.ifSubScribe == true) {
                    billingRepository?.setLoggingEnabled(true)
                    if("Coins" == skuModel?.type){
                        skuModel?.let {
                            it.goodsId?.let {
                                billingRepository?.purchaseInApp(it)
                                goodsId = it
                            }
                        }
                    }else{
                        skuModel?.let {
                            it.goodsId?.let {
                                billingRepository?.purchaseSubscription(it)
                                goodsId = it
                            }
                        }
                    }
                }else{
                    // PayActivity receives the SKU as a Serializable under INTENT_DATA, an empty
                    // AUTHOR_ID and the chat id. Only this path dismisses the popup right away.
                    val intent = Intent(activity, PayActivity::class.java)
                    val bundle = Bundle()
                    bundle.putSerializable("INTENT_DATA", skuModel);
                    bundle.putString("AUTHOR_ID", "")
                    bundle.putString("CHAT_ID",chatId)
                    intent.putExtras(bundle)
                    activity?.startActivity(intent)
                    dismiss()
                }
            }
        }
        // Tapping the product area does exactly what the buy button does. Any change to the
        // purchase routing must be made in both listeners.
        productLayout?.let {
            it.setSingleClickListener {
                if(GooglePayChecker.isGooglePayOnly() || skuModel?.ifSubScribe == true) {
                    billingRepository?.setLoggingEnabled(true)
                    if("Coins" == skuModel?.type){
                        skuModel?.let {
                            it.goodsId?.let {
                                billingRepository?.purchaseInApp(it)
                                goodsId = it
                            }
                        }
                    }else{
                        skuModel?.let {
                            it.goodsId?.let {
                                billingRepository?.purchaseSubscription(it)
                                goodsId = it
                            }
                        }
                    }
                }else{
                    val intent = Intent(activity, PayActivity::class.java)
                    val bundle = Bundle()
                    bundle.putSerializable("INTENT_DATA", skuModel);
                    bundle.putString("AUTHOR_ID", "")
                    bundle.putString("CHAT_ID",chatId)
                    intent.putExtras(bundle)
                    activity?.startActivity(intent)
                    dismiss()
                }
            }
        }

        // Counts down to this popup's SKU expiry. If that time has already passed, the value is
        // negative and CountDownTimer runs onFinish at once. For example, expiry 90,000 ms ahead
        // gives about 90 one-second ticks.
        startCountdown(skuModel!!.expireTime - System.currentTimeMillis())
    }

    /**
     * Returns without creating a timer when timeText is null.
     */
    private fun startCountdown(millisInFuture: Long) {
        // Without the time view no timer is created, so the popup never closes itself on expiry.
        timeText ?: return

        // Ticks once per second, and each tick rewrites the label with the remaining milliseconds.
        // For 5,500 ms left, the first tick shows about five seconds.
        countDownTimer = object : CountDownTimer(millisInFuture, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                timeText?.text = TimeUtils.formatMinuteSecond(millisUntilFinished)
            }
            override fun onFinish() {
                // An exception thrown from dismiss() when the timer fires is printed rather than thrown
                // on the main looper.
                try {
                    dismiss()
                }catch (e :Exception){
                    e.printStackTrace()
                }
            }
        }

        countDownTimer?.start()
    }
    /**
     * With no activity, only a toast with the message appears. Otherwise the dialog is built
     * inside a posted Runnable, and runCatching swallows any exception, so a dialog that fails to
     * build is simply not shown.
     */
    private fun showFailureDialog(content: String, buyStatus: Int) {
        if (activity == null) {
            ToastUtil.showShort(content)
            return;
        }
        ThreadUtils.post(Runnable {
            kotlin.runCatching {
                var dialog:Dialog = Dialog(activity!!)
                val window = dialog.window
                // Applies 20 dp of padding on every side, converted to pixels, and a transparent
                // decor background. Together with the MATCH_PARENT width, this leaves a 20 dp
                // margin around the inflated layout.
                window?.decorView?.setPadding(
                    AutoSizeUtils.dp2px(
                        App2.AppContext.getContext(),
                        20f
                    ),AutoSizeUtils.dp2px(
                        App2.AppContext.getContext(),
                        20f
                    ),AutoSizeUtils.dp2px(
                        App2.AppContext.getContext(),
                        20f
                    ),AutoSizeUtils.dp2px(
                        App2.AppContext.getContext(),
                        20f
                    )
                )
                window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
                val params = window?.attributes
                params?.width = ViewGroup.LayoutParams.MATCH_PARENT
                params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
                window?.attributes = params

                val dialogSuccessView =
                    LayoutInflater.from(activity!!).inflate(R.layout.popu_success, null)
                dialog.setContentView(
                    dialogSuccessView,
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                )
                // Back presses and outside taps do not close it. Only the dialog's own buttons
                // dismiss it.
                dialog.setCancelable(false)
                val contentTv = dialogSuccessView.findViewById<TextView>(R.id.buy_number_et)
                contentTv.text = content
                val titleTv = dialogSuccessView.findViewById<TextView>(R.id.title)
                titleTv.text = "Failed"
                // The feedback button is made visible only in the failure dialog. It sends
                // buyStatus as a string, for example a result of 1 is sent as "1".
                val btnFeedback = dialogSuccessView.findViewById<Button>(R.id.feedback_bt)
                btnFeedback?.let {
                    it.visibility = View.VISIBLE
                    it.setSingleClickListener {
                        CommonConfig.instance.sendFailedFeedback(buyStatus.toString())
                        dialog?.dismiss()
                    }
                }
                dialogSuccessView.findViewById<TextView>(R.id.cancel).setSingleClickListener {
                    dialog?.dismiss()
                }
                dialogSuccessView.findViewById<View>(R.id.ok)?.let{
                    it.setSingleClickListener {
                        dialog?.dismiss()
                        // Retry uses the same billing-or-PayActivity test as the buy button. Here,
                        // though, in-app versus subscription is chosen by whether goodsId contains
                        // lowercase "coins", not by skuModel.type. Unlike the buy button, the
                        // PayActivity branch does not dismiss the popup.
                        if(GooglePayChecker.isGooglePayOnly() || skuModel?.ifSubScribe == true) {
                            billingRepository?.setLoggingEnabled(true)
                            if (goodsId.contains("coins")) {
                                billingRepository?.purchaseInApp(goodsId)
                            } else {
                                billingRepository?.purchaseSubscription(goodsId)
                            }
                        }else{
                            val intent = Intent(activity, PayActivity::class.java)
                            val bundle = Bundle()
                            bundle.putSerializable("INTENT_DATA", skuModel);
                            bundle.putString("AUTHOR_ID", "")
                            bundle.putString("CHAT_ID",chatId)
                            intent.putExtras(bundle)
                            activity?.startActivity(intent)
                        }
                    }

                }
                dialog?.show()
            }


        })
    }
    /**
     * Reuses the popu_success layout with the same padding and window setup as the failure dialog.
     * The toast fallback shows a fixed message instead of content.
     */
    private fun showSuccessDialog(skuDetails: SkuModel, content: String) {
        if (activity == null ) {
            ToastUtil.showShort("Congratulations for your purchase success!")
            return;
        }
        ThreadUtils.post(Runnable {
            kotlin.runCatching {
                var dialog: Dialog = Dialog(activity!!)
                val window = dialog.window
                window?.decorView?.setPadding(
                    AutoSizeUtils.dp2px(
                        App2.AppContext.getContext(),
                        20f
                    ),AutoSizeUtils.dp2px(
                        App2.AppContext.getContext(),
                        20f
                    ),AutoSizeUtils.dp2px(
                        App2.AppContext.getContext(),
                        20f
                    ),AutoSizeUtils.dp2px(
                        App2.AppContext.getContext(),
                        20f
                    )
                )
                window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
                val params = window?.attributes
                params?.width = ViewGroup.LayoutParams.MATCH_PARENT
                params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
                window?.attributes = params

                val dialogSuccessView =
                    LayoutInflater.from(activity!!).inflate(R.layout.popu_success, null)
                dialog?.setContentView(
                    dialogSuccessView,
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                )
                dialog?.setCancelable(false)
                val contentTv = dialogSuccessView.findViewById<TextView>(R.id.buy_number_et)
                contentTv.text = content;
                dialogSuccessView.findViewById<TextView>(R.id.cancel).setSingleClickListener {
                    dialog?.dismiss()
                }
                // The ok button is hidden, so cancel is the only way to close this non-cancelable
                // dialog.
                dialogSuccessView.findViewById<View>(R.id.ok)?.let {
                    it.visibility = View.GONE
                }
                dialog?.show()
            }


        })
    }

    // 给外部调用的资源释放方法
    fun releaseResources() {
        // onPopupWindowDismiss() repeats these two steps after its own cleanup.
        billingRepository?.buyCallback = null
        billingRepository?.endDataSourceConnections()
        // Runs the full teardown, which also dismisses the popup and cancels the countdown.
        onPopupWindowDismiss()
    }


}
