/*
 * Builds the purchase popups and dialogs. The two create methods forward their arguments to
 * LimitOfferPopup and BottomPopup, and the second one only does so when CommonConfig allows it.
 * showCoinsRunOutPopup creates a BillingRepository whose results go to the caller's
 * PurchaseCallback. It fills the view's list with coin SKUs and connects billing after setting the
 * chat, reason and author fields. Dismissing that popup detaches and disconnects the repository.
 * createLoadingDialog builds a dialog with optional text.
 */
package com.example.config

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.Purchase
import com.example.config.coin.SkuAdapter
import com.example.config.config.AppConfigKeys
import com.example.config.model.SkuModel
import com.example.config.view.BottomPopup
import com.example.config.view.LimitOfferPopup
import com.example.config.view.SpaceItemDecoration
import java.io.Serializable
import me.jessyan.autosize.utils.AutoSizeUtils

@SuppressLint("StaticFieldLeak")
object ViewUtils {

    fun createSkuDialog(
        context: FragmentActivity,
        skuModel: SkuModel,

        pageUrl: String,
        chatId: String,
        buyCallback: BillingRepository.BuyCallBack,
    ): LimitOfferPopup {
        return LimitOfferPopup.create(context, skuModel, pageUrl, chatId, buyCallback)
    }

    fun createCoinBuyDialog(
        context: FragmentActivity,

        pageUrl: String,

        type: Int,
        amount: Int,

        buyType: String,
        btnClickListener: ClickCallBack,
        dismissListener: PopDismissListener,
        buyCallback: BillingRepository.BuyCallBack,
        buyBtnStr: String,
        notEnoughStr: String,
        notEnoughBtStr: String,
        buyReason: String,
        author_id: String,
        girlUrl: String,
        checkBoxStr: String,
        buyLabelStr: String,

        stepSpace: Int,

        cancelable: Boolean = false
    ): BottomPopup? {

        // When CommonConfig.instance.isCnt() is false no popup is built and the caller gets null,
        // so callers must handle a null return.
        if (!CommonConfig.instance.isCnt()) {
            return null
        }

        return BottomPopup.FACTORY.create(
            context,
            type,
            amount,
            pageUrl,
            buyType,
            btnClickListener,
            dismissListener,
            buyCallback,
            buyBtnStr,
            notEnoughStr,
            notEnoughBtStr,
            buyReason,
            author_id,
            girlUrl,
            checkBoxStr,
            buyLabelStr,
            stepSpace,
            cancelable,
        )
    }

    /**
     * The view is expected to hold a RecyclerView with id list. The ok and close views are
     * optional, and their click handlers are set only when found.
     */
    fun showCoinsRunOutPopup(
        context: Activity,
        view: View,
        callback: PurchaseCallback,
        chatId: Int,
        author_id: String,
        pageUrl: String,
        buyReason: String
    ): com.qmuiteam.qmui.widget.popup.QMUIPopup {
        var billingRepository: BillingRepository? = null

        val recyclerviewInApp = view.findViewById<RecyclerView>(R.id.list)
        val btnOk = view.findViewById<TextView>(R.id.ok)
        val btnClose = view.findViewById<TextView>(R.id.close)

        // On success, the SKU end event is tracked before the caller is told; on failure, only the
        // reason is passed on and the response code is dropped.
        billingRepository = BillingRepository(object:BillingRepository.PurchaseCallback{
            override fun onPurchaseSuccess(
                purchase: Purchase,
                sku: SkuModel,
                responseCode: Int
            ) {
                PurchaseAnalytics.trackSkuEnd(sku,"start_callback")
                callback.onSuccess()
            }

            override fun onPurchaseFailed(reason: String, responseCode: Int) {
                callback.buyFailed(reason)
            }
        }, pageUrl)
        // The popup is centred in the screen, dims what lies behind it, and does not close on
        // touches outside it.
        val popup = com.qmuiteam.qmui.widget.popup.QMUIPopups.popup(context, -1, -1)
            .preferredDirection(com.qmuiteam.qmui.widget.popup.QMUIPopup.DIRECTION_CENTER_IN_SCREEN)
            .view(view)
            .dismissIfOutsideTouch(false)
            .dimAmount(0.6f)
            .arrow(false)
            .animStyle(com.qmuiteam.qmui.widget.popup.QMUIPopup.ANIM_SPEC)
            .onDismiss(object : PopupWindow.OnDismissListener {
                // Runs on each dismissal. The caller is told first. Then the repository's
                // buyCallback is cleared and its connections are ended. Last, the list's
                // countdowns are stopped if its adapter is a SkuAdapter.
                override fun onDismiss() {
                    callback.dismiss()
                    billingRepository?.buyCallback = null
                    billingRepository?.endDataSourceConnections()
                    (recyclerviewInApp?.adapter as? SkuAdapter)?.cancelCountdowns()
                }
            })
        //点击按钮，取消支付弹窗
        if (btnClose != null) {
            btnClose.setSingleClickListener {
                popup.dismiss()
            }

        }


        var listSku: List<SkuModel>? = null

        //优先使用接口返回sku
        val serverProduct =CommonConfig.instance.chatProducts
        // SKU sources are tried in order: server coins when that list is non-empty, then the list
        // stored under the SKU key, then the SkuCatalog coin list. If all are empty, listSku stays
        // null, and neither the list adapter nor the OK handler is set.
        if(serverProduct!=null && serverProduct.coins!=null && serverProduct.coins!!.size>0){
            listSku=serverProduct.coins!!
        }else{
            val localProduct =SpUtils.getInstances().getList(AppConfigKeys.ConfigInstance.getSkuKey(),
                SkuModel::class.java)
            if(localProduct!=null && localProduct.size>0){
                listSku = SpUtils.getInstances().getList(AppConfigKeys.ConfigInstance.getSkuKey(),
                    SkuModel::class.java)
            }else if(!BillingRepository.SkuCatalog.instance?.getCoinList().isNullOrEmpty()){
                listSku = BillingRepository.SkuCatalog.instance?.getCoinList()
            }
        }


        // Only positive ids are kept, so chat 42 becomes "42" while 0 or -5 become "-1".
        if (chatId > 0) {
                billingRepository?.chatId = chatId.toString()
        } else {
                billingRepository?.chatId = "-1"
        }
        billingRepository?.sourceReason =buyReason
        billingRepository?.girlId =author_id
        // buyClicked starts false here, and only a row tap or the OK button sets it true, just
        // before purchaseInApp.
        billingRepository?.buyClicked = false
        billingRepository?.cleanStartData()
        billingRepository?.connectToBillingService()
        if (listSku != null) {
            // The adapter gets its own ArrayList copy, while the OK handler keeps indexing the
            // original listSku by the adapter's choosedPosition.
            val skuAdapter = SkuAdapter(99, ArrayList(listSku), pageUrl)
            skuAdapter.setOnItemClick(object : SkuAdapter.OnSkuClickListener {
                // Tapping a row both selects it and starts the purchase at once, without waiting
                // for the OK button.
                override fun onSkuClick(coinModel: SkuModel, position: Int) {
                    //选中coin
                    skuAdapter.selectPosition(position)
                    //purchase event
                    billingRepository?.buyClicked = true
                    billingRepository?.purchaseInApp(coinModel.goodsId)
                }
            })
            recyclerviewInApp.adapter = skuAdapter
            val stepSpace =
                (AutoSizeUtils.dp2px(App2.AppContext.getContext(), 3.5f)).toInt()
            recyclerviewInApp.addItemDecoration(SpaceItemDecoration(0, stepSpace))
            // Vertical scrolling is turned off, so the list does not scroll on its own inside the
            // popup.
            recyclerviewInApp.layoutManager =
                object : LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
            // The last SKU with ifDefault set wins: with flags false, true, true the default is 2,
            // and with none set it stays 0.
            var defaultPosition = 0
            var position = 0
            for (sku in listSku) {
                if (sku.ifDefault) defaultPosition = position
                position++
            }
            skuAdapter.choosedPosition = defaultPosition

            //购买按钮点击
            if (btnOk != null) {
                btnOk.setSingleClickListener {
                    val position = skuAdapter!!.choosedPosition
                    // choosedPosition is range-checked against listSku, so a negative or
                    // out-of-range index buys nothing.
                    if (position >= 0 && position < (listSku?.size ?: 0)) {
                        val skuDetail = listSku?.get(position)
                        if (skuDetail != null) {
                            billingRepository?.buyClicked = true
                            billingRepository?.purchaseInApp(skuDetail.goodsId)
                        }
                    }
                }
            }
        }
        return popup
    }


    /**
     * onSuccess follows a successful purchase, buyFailed gets the failure reason, and dismiss runs
     * whenever the coin popup closes.
     */
    interface PurchaseCallback {
        fun onSuccess()

        fun dismiss()
        fun buyFailed(reason: String?)
    }


    fun createLoadingDialog(
        context: Context,
        content: String,
        cancelable: Boolean
    ): Dialog {
        val inflater = LayoutInflater.from(context)
        val root = inflater.inflate(R.layout.view_loading_dialog, null)
        // The text is set and shown only for non-empty content; otherwise the text view keeps the
        // visibility it has in view_loading_dialog.
        if (content.isNotEmpty() && content.isNotEmpty()) {
            val tvContent: TextView =
                root.findViewById(R.id.text)
            tvContent.text = content
            tvContent.visibility = View.VISIBLE
        }
        // cancelable decides whether the back key can dismiss the dialog.
        val loadDialog = Dialog(context, R.style.custom_dialog)
        loadDialog.setCancelable(cancelable)
        loadDialog.setContentView(root)
        return loadDialog
    }

    interface SkuSelectListener {
        fun onSkuSelected(position: Int, sku: SkuModel)
    }

    interface ClickCallBack : Serializable {
        fun enoughClick(skuJson: Int)
    }

    interface PopDismissListener : PopupWindow.OnDismissListener, Serializable
}
