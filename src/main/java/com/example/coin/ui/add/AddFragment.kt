/*
 * Shows the coin and VIP store screen: free ways to earn coins, VIP or subscription products and
 * coin packs, with purchases started through BillingRepository. setupBilling creates the billing
 * connection and then calls initAdapter, which takes each product list from the first non-empty
 * source and binds the three RecyclerViews. The rating flow and several RxBus handlers call
 * setupBilling or initAdapter again to rebuild the screen. A tap either buys directly through
 * billing or hands the SkuModel to PayActivity, and direct purchases record the product in
 * selectedSku so the failure popup can retry it. Purchase results arrive through the
 * PurchaseCallback and open a success or failure popup, while RxBus events redraw the balance and
 * VIP state.
 */
package com.example.coin.ui.add

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.Purchase
import com.example.config.App2
import com.example.config.BillingRepository
import com.example.config.CommonConfig
import com.example.config.GooglePayChecker
import com.example.config.Logger
import com.example.config.PurchaseAnalytics
import com.example.config.R
import com.example.config.SpUtils
import com.example.config.SystemUtil
import com.example.config.ThreadUtils
import com.example.config.TimeUtils
import com.example.config.ToastUtil
import com.example.config.UrlBuilder
import com.example.config.ViewUtils
import com.example.config.base.fragment.BasePayFragment
import com.example.config.coin.AddCoinAdapter
import com.example.config.coin.CoinAdapter
import com.example.config.coin.PayActivity
import com.example.config.coin.SkuAdapter
import com.example.config.coin.log.CoinLogActivity
import com.example.config.config.AppConfigKeys
import com.example.config.config.CoinTypes
import com.example.config.log.umeng.log.EventLogger
import com.example.config.log.umeng.log.LogKeys
import com.example.config.model.AddCoinModel
import com.example.config.model.CommandModel
import com.example.config.model.SkuModel
import com.example.config.setSingleClickListener
import com.example.config.signin.SignInDialog
import com.example.config.view.SpaceItemDecoration
import com.example.config.web.DefaultUrl
import com.example.config.web.WebActivity
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.zyyoona7.popup.EasyPopup
import me.jessyan.autosize.utils.AutoSizeUtils
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.LinkedHashMap

/**
 * setupBilling reads views through requireView, so it runs from onViewCreated and later handlers,
 * only after the view exists.
 */
class AddFragment : BasePayFragment() {

  companion object {
    private const val TAG = "AddFragment"

    /**
     * Page name passed to BillingRepository and the adapters, and logged as the shown page; source
     * exposes it outside the class.
     */
    private const val COIN_SOURCE = "Coin"

    val source: String
      get() = COIN_SOURCE

    fun newInstance(): AddFragment {
      return AddFragment()
    }
  }

  /**
   * Failure popup, built on the first failure and reused afterwards; set back to null if showing
   * it throws, and dismissed in onDestroy.
   */
  private var popup: EasyPopup? = null

  /**
   * A new instance replaces this on every setupBilling call; other classes can read it, but only
   * this class assigns it.
   */
  var billingRepository: BillingRepository? = null
    private set
  /**
   * VIP and subscription lists chosen by initAdapter; they keep their previous contents when every
   * source is empty, and refreshCoins and updateCoins push vipSkus back into vipAdapter.
   */
  private var vipSkus: ArrayList<SkuModel> = ArrayList()
  private var subVipSkus: ArrayList<SkuModel> = ArrayList()
  private var vipAdapter: CoinAdapter? = null
  private var coinAdapter: SkuAdapter? = null
  private var loadingDialog: Dialog? = null
  /**
   * Guards openMarketRating against repeated taps.
   */
  private var isRedeeming = false
  /**
   * After showFailurePopup runs, this points at the message text of the reused failure popup.
   */
  var buyNumberView: AppCompatTextView? = null
  /**
   * The last product bought directly from either list or from the success popup; the failure
   * popup's ok button buys it again.
   */
  var selectedSku: SkuModel? = null


  /**
   * Creates a fresh BillingRepository, connects it and rebuilds every list. The repository must be
   * assigned before initAdapter, because initAdapter asks it whether subscriptions are supported.
   * requireView throws if this runs while the fragment has no view.
   */
  private fun setupBilling() {
    billingRepository =
      BillingRepository(
        object : BillingRepository.PurchaseCallback {
          override fun onPurchaseSuccess(
            purchase: Purchase,
            skuModel: SkuModel,
            msgType: Int,
          ) {
            PurchaseAnalytics.trackSkuStart(skuModel, "start_callback")
            // Both msgType values show the same success popup; errors while showing it are printed
            // and swallowed so the billing callback does not propagate them.
            if (msgType == 0) {
              // 购买充值 弹成功框
              try {
                showSuccessPopup(skuModel, "Congratulations for your purchase success!")
              } catch (t: Throwable) {
                t.printStackTrace()
              }
            } else {
              try {
                showSuccessPopup(skuModel, "Congratulations for your purchase success!")
              } catch (t: Throwable) {
                t.printStackTrace()
              }
            }
          }

          // failMessage is not shown; the user sees fixed text, and msgType travels on as the id
          // sent with a feedback report.
          override fun onPurchaseFailed(failMessage: String, msgType: Int) {
            try {
              showFailurePopup(
                "You have cancelled the payment or network error occurred, payment is not completed. Please check!",
                msgType,
              )
            } catch (t: Throwable) {
              t.printStackTrace()
            }
          }
        },
        COIN_SOURCE,
      )
    billingRepository?.setLoggingEnabled(true)
    billingRepository?.connectToBillingService()
    initAdapter()
    // Together with the non-scrolling layout managers set in initAdapter, none of the three lists
    // scrolls on its own.
    requireView().findViewById<RecyclerView>(R.id.free_list).isNestedScrollingEnabled = false
    requireView().findViewById<RecyclerView>(R.id.vip_list).isNestedScrollingEnabled = false
    requireView().findViewById<RecyclerView>(R.id.coin_list).isNestedScrollingEnabled = false
  }

  /**
   * Opens the store page for rating and, two seconds later, credits the entry's num coins under
   * its id through CommonConfig.addCoins.
   */
  private fun openMarketRating(addCoinModel: AddCoinModel) {
    // isRedeeming is reset only when the store cannot be opened, so one fragment instance opens
    // the store and credits the reward at most once.
    if (isRedeeming) return
    isRedeeming = true
    try {
      // Uses ratePackageName when it is set, otherwise this app's own package name.
      val pn =
        if (
          com.example.config.CommonConfig.instance
            .ratePackageName
            .isNullOrEmpty()
        ) {
          App2.AppContext.getContext().packageName
        } else {
          com.example.config.CommonConfig.instance.ratePackageName
        }
      val uri = Uri.parse("market://details?id=$pn")
      val intent2 = Intent(Intent.ACTION_VIEW, uri)
      intent2.flags = Intent.FLAG_ACTIVITY_NEW_TASK
      startActivity(intent2)
      // The reward is scheduled only after startActivity returns; if it throws, the catch block
      // returns before anything is scheduled or stored.
      ThreadUtils.postDelayed({
        com.example.config.CommonConfig.instance.addCoins(addCoinModel.num, addCoinModel.id)
      }, 2000L)
    } catch (e: Exception) {
      e.printStackTrace()
      // Cleared only on failure, so the user can tap the entry again.
      isRedeeming = false
      return
    }
    // A non-empty value hides the rating entry from the free list
    SpUtils.getInstances().putString2(
      AppConfigKeys.ConfigInstance.rateKey,
      "sdf",
    )
    // Rebuilding billing reruns initAdapter, which now leaves the rating entry out because its key
    // was just stored.
    setupBilling()
  }

  /**
   * Shows the failure popup on the UI thread, or only a toast when the fragment has no context.
   * chatId is the billing msgType and is sent with the feedback report.
   */
  private fun showFailurePopup(tip: String, chatId: Int) {
    if (context == null) {
      com.example.config.ToastUtil.showShort(tip)
      return
    }
    activity?.runOnUiThread {
      // Built once, as wide as the screen minus 40dp; later failures only refresh its text and
      // buttons.
      if (popup == null) {
        popup = EasyPopup.create()
        popup!!.setContentView(
          context,
          R.layout.popu_success,
          com.example.config.SystemUtil.getScreenWidth(context!!) -
            AutoSizeUtils.dp2px(context, 40f),
          LinearLayout.LayoutParams.WRAP_CONTENT,
        )
        popup!!.apply()
      }
      // The ok button is bound here and again further down, where it dismisses the popup and
      // retries selectedSku.
      popup?.findViewById<View>(R.id.ok)?.let { okBtn ->
        okBtn.setSingleClickListener { popup!!.dismiss() }
      }
      buyNumberView = popup?.findViewById(R.id.buy_number_et)
      buyNumberView?.text = tip
      popup?.findViewById<AppCompatTextView>(R.id.title)?.text = "Failed"
      val feedbackBtn = popup?.findViewById<Button>(R.id.feedback_bt)
      feedbackBtn?.visibility = View.VISIBLE
      feedbackBtn?.let { btn ->
        btn.setSingleClickListener {
          com.example.config.CommonConfig.instance.sendFailedFeedback(chatId.toString())
          popup?.dismiss()
        }
      }
      popup?.findViewById<Button>(R.id.cancel)?.let { btn ->
        btn.setSingleClickListener { popup?.dismiss() }
      }
      popup?.findViewById<Button>(R.id.ok)?.let { btn ->
        btn.setSingleClickListener {
          popup?.dismiss()
          billingRepository?.setLoggingEnabled(true)
          // A selectedSku of type "Coins" is bought with purchaseInApp by goods id; any other type
          // goes through purchaseSku with the whole model. A null selectedSku starts nothing.
          if (
            "Coins" ==
              this@AddFragment.selectedSku?.type
          ) {
            this@AddFragment.selectedSku?.goodsId?.let {
              billingRepository?.purchaseInApp(
                it
              )
            }
          } else {
            this@AddFragment.selectedSku?.let {
              billingRepository?.purchaseSku(
                it
              )
            }
          }
        }
      }
      // Anchored to the coin counter. If showing fails, the cached popup is dropped so the next
      // failure builds a new one.
      try {
        popup?.showAtLocation(view?.findViewById<TextView>(R.id.coins_num), Gravity.CENTER, 0, 0)
      } catch (e: Exception) {
        e.printStackTrace()
        popup = null
      }
    }
  }

  /**
   * Builds a new popup on every call, unlike the failure popup. The tip argument is shown in the
   * popup, but the no-context toast uses its own fixed text.
   */
  private fun showSuccessPopup(skuModel: SkuModel, tip: String) {
    if (context == null) {
      com.example.config.ToastUtil.showShort("Congratulations for your purchase success!")
      return
    }
    activity?.runOnUiThread {
      val popup2 = EasyPopup.create()
      popup2.setContentView(
        context,
        R.layout.popu_success,
        com.example.config.CommonConfig.instance.screenWidth - AutoSizeUtils.dp2px(context, 40f),
        LinearLayout.LayoutParams.WRAP_CONTENT,
      )
      popup2.apply()
      val buyNumberView = popup2.findViewById<AppCompatTextView>(R.id.buy_number_et)
      buyNumberView?.text = tip
      // ok buys the same product again and stores it in selectedSku, so a later failure can retry
      // it.
      popup2.findViewById<View>(R.id.ok)?.let { okBtn ->
        okBtn.setSingleClickListener {
          popup2.dismiss()
          selectedSku = skuModel
          billingRepository?.setLoggingEnabled(true)
          if (
            "Coins" ==
              skuModel.type
          ) {
            billingRepository?.purchaseInApp(skuModel.goodsId)
          } else {
            billingRepository?.purchaseSku(skuModel)
          }
        }
      }
      // cancel dismisses and posts the TO_PERSONAL_INFO tag for other RxBus subscribers.
      popup2.findViewById<Button>(R.id.cancel).setSingleClickListener {
        popup2.dismiss()
        RxBus.get().post("TO_PERSONAL_INFO", "")
      }
      popup2.showAtLocation(view?.findViewById<TextView>(R.id.coins_num), Gravity.CENTER, 0, 0)
    }
  }

  /**
   * Errors thrown while dismissing are printed and ignored.
   */
  fun dismissLoading() {
    try {
      loadingDialog?.dismiss()
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  /**
   * Rebuilds the free list, the balance, the VIP header and the VIP and coin lists. It runs on
   * every setupBilling and on SPECIAL_UPDATE and UPDATE_SHOW_DUOBAO, so each step must tolerate
   * running again on the same views.
   */
  @SuppressLint("SetTextI18n")
  fun initAdapter() {
    val freeList = ArrayList<AddCoinModel>()
    // Free entries are added in a fixed order, rating then check-in then lucky game, each behind
    // its own CommonConfig flag and each worth freeCoins. For example, with only checkInEnabled
    // true the list holds one entry. Rating also needs no value stored under rateKey.
    if (com.example.config.CommonConfig.instance.rateEnabled &&
      SpUtils.getInstances().getString(
        AppConfigKeys.ConfigInstance.rateKey,
        "",
      )?.isEmpty()!!
    ) {
      freeList.add(
        AddCoinModel(
          3,
          "Give us 5 stars",
          "${com.example.config.CommonConfig.instance.freeCoins} Coins",
          com.example.config.CommonConfig.instance.freeCoins,
          0,
          "",
        )
      )
    }
    if (com.example.config.CommonConfig.instance.checkInEnabled) {
      freeList.add(
        AddCoinModel(
          CoinTypes.TypeIds.checkInType(),
          "Daily Check-in",
          "GO",
          com.example.config.CommonConfig.instance.freeCoins,
          0,
          "",
        )
      )
    }
    if (com.example.config.CommonConfig.instance.luckyGameEnabled) {
      freeList.add(
        AddCoinModel(
          CoinTypes.TypeIds.luckyGameType(),
          "Lucky Coin Game",
          "GO",
          com.example.config.CommonConfig.instance.freeCoins,
          0,
          "",
        )
      )
    }
    // Both counters show quotaUsed; with no view the writes are skipped.
    view
      ?.findViewById<TextView>(R.id.coins_num)
      ?.text = com.example.config.CommonConfig.instance.quotaUsed.toString()
    view
      ?.findViewById<TextView>(R.id.coins_num_2)
      ?.text = com.example.config.CommonConfig.instance.quotaUsed.toString()
    // VIP counts as active while vipEndTime is in the future. With vipEndTime one day ahead, the
    // combined layout shows with the formatted end date; with 0, only the coin layout shows.
    if (com.example.config.CommonConfig.instance.vipEndTime > System.currentTimeMillis()) {
      view?.findViewById<ConstraintLayout>(R.id.only_coin_layout)?.visibility = View.GONE
      view?.findViewById<ConstraintLayout>(R.id.coin_and_vip_layout)?.visibility =
        View.VISIBLE
      view
        ?.findViewById<TextView>(R.id.vip_time)
        ?.text =
        com.example.config.TimeUtils.formatDate(
          com.example.config.CommonConfig.instance.vipEndTime
        )
    } else {
      view?.findViewById<ConstraintLayout>(R.id.only_coin_layout)?.visibility = View.VISIBLE
      view?.findViewById<ConstraintLayout>(R.id.coin_and_vip_layout)?.visibility =
        View.GONE
    }
    // With no free entries, the list, its title and its divider all hide.
    if (freeList.isEmpty()) {
      view?.findViewById<RecyclerView>(R.id.free_list)?.visibility = View.GONE
      view?.findViewById<TextView>(R.id.free_coins_tv)?.visibility = View.GONE
      view?.findViewById<View>(R.id.free_split_v)?.visibility = View.GONE
    } else {
      view?.findViewById<RecyclerView>(R.id.free_list)?.visibility = View.VISIBLE
      view?.findViewById<TextView>(R.id.free_coins_tv)?.visibility = View.VISIBLE
      view?.findViewById<View>(R.id.free_split_v)?.visibility = View.VISIBLE
      view
        ?.findViewById<RecyclerView>(R.id.free_list)
        ?.adapter =
        AddCoinAdapter(
          1,
          ArrayList(freeList),
          object : AddCoinAdapter.OnCoinClickListener {
            override fun onCoinClick(addCoinModel: AddCoinModel) {
              // Branches are checked in order: 2 does nothing, 4 calls the onCoinRedeemed hook,
              // and the CoinTypes ids open rating, the sign-in dialog or the lucky game page. A
              // literal branch listed first wins over any CoinTypes id equal to it.
              when (addCoinModel.type) {
                2 -> {}
                CoinTypes.TypeIds.redeemType() -> {
                  openMarketRating(addCoinModel)
                }
                4 -> {
                  onCoinRedeemed(addCoinModel)
                }
                CoinTypes.TypeIds.checkInType() -> {
                  activity?.supportFragmentManager?.let { fragmentManager ->
                    SignInDialog.create().show(fragmentManager, "SignInDialog")
                  }
                }
                CoinTypes.TypeIds.luckyGameType() -> {
                  // The page URL is DEFAULT_URL followed by UrlBuilder's output for an empty map.
                  // The click is logged after the activity starts, and a JSON error only skips the
                  // log.
                  val intent = Intent(activity, WebActivity::class.java)
                  val bundle =
                    Bundle().apply {
                      putString(
                        "URL",
                        DefaultUrl.DEFAULT_URL +
                          UrlBuilder.buildUrl(
                            LinkedHashMap(),
                          ),
                      )
                    }
                  intent.putExtras(bundle)
                  startActivity(intent)
                  val jSONObject = JSONObject()
                  try {
                    jSONObject.put(LogKeys.caller, "BUTTON")
                    jSONObject.put(LogKeys.clickName, "earn_coins")
                    jSONObject.put(
                      LogKeys.clickAction,
                      "REDIRECT",
                    )
                    jSONObject.put("page_url", "Coin")
                    com.example.config.log.umeng.log.EventLogger.instance.trackClick(jSONObject)
                  } catch (e: Exception) {
                    e.printStackTrace()
                  }
                }
              }
            }
          },
          COIN_SOURCE,
        )
      // Checking the decoration count keeps repeated initAdapter calls from stacking gaps, so the
      // 13dp spacing is added once.
      if (view?.findViewById<RecyclerView>(R.id.free_list)?.itemDecorationCount == 0) {
        view
          ?.findViewById<RecyclerView>(R.id.free_list)
          ?.addItemDecoration(
            SpaceItemDecoration(
              0,
              AutoSizeUtils.dp2px(App2.AppContext.getContext(), 13f),
            )
          )
      }
      view?.findViewById<RecyclerView>(R.id.free_list)?.layoutManager =
        object : LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
          override fun canScrollVertically(): Boolean {
            return false
          }
        }
    }
    // Sources are tried in order: chatProducts.vip, then the list stored under vipKey, then
    // SkuCatalog.vipList; the first non-empty one wins, else the old vipSkus stay. For example, an
    // empty chatProducts.vip with two stored SKUs gives a copy of those two. The catalog list is
    // used as is, while the other two are copied.
    vipSkus =
      when {
        com.example.config.CommonConfig.instance.chatProducts != null &&
          com.example.config.CommonConfig.instance
            .chatProducts
            ?.vip
            ?.isEmpty() == false -> {
          com.example.config.CommonConfig.instance.chatProducts?.vip?.let { ArrayList(it) }
            ?: vipSkus
        }
        SpUtils.getInstances()
          .getList(
            AppConfigKeys.ConfigInstance.vipKey,
            SkuModel::class.java,
          )
          ?.isEmpty() == false -> {
          SpUtils.getInstances().getList(
            AppConfigKeys.ConfigInstance.vipKey,
            SkuModel::class.java,
          )?.let { ArrayList(it) }
            ?: vipSkus
        }
        BillingRepository.SkuCatalog.instance.vipList
          ?.isEmpty() == false -> {
          BillingRepository.SkuCatalog.instance.vipList!!
        }
        else -> vipSkus
      }
    // Same order for subscription products, using getSUB_VIP, subVipKey and subVipList.
    subVipSkus =
      when {
        com.example.config.CommonConfig.instance.chatProducts != null &&
          com.example.config.CommonConfig.instance
            .chatProducts
            ?.getSUB_VIP()
            ?.isEmpty() == false -> {
          com.example.config.CommonConfig.instance.chatProducts?.getSUB_VIP()?.let { ArrayList(it) }
            ?: subVipSkus
        }
        SpUtils.getInstances()
          .getList(
            AppConfigKeys.ConfigInstance.subVipKey,
            SkuModel::class.java,
          )
          ?.isEmpty() == false -> {
          SpUtils.getInstances().getList(
            AppConfigKeys.ConfigInstance.subVipKey,
            SkuModel::class.java,
          )?.let { ArrayList(it) }
            ?: subVipSkus
        }
        BillingRepository.SkuCatalog.instance.subVipList
          ?.isEmpty() == false -> {
          BillingRepository.SkuCatalog.instance.subVipList!!
        }
        else -> subVipSkus
      }
    // Subscription products are shown only when subscriptions are not disabled, billing reports
    // support and subVipSkus is non-empty; every other case shows vipSkus.
    val supportVip =
      !com.example.config.CommonConfig.instance.subscriptionDisabled &&
        (billingRepository?.isSubscriptionSupported2 == true)
    vipAdapter =
      if (supportVip) {
        if (subVipSkus.isNotEmpty()) {
          CoinAdapter(1, subVipSkus, COIN_SOURCE)
        } else {
          CoinAdapter(1, vipSkus, COIN_SOURCE)
        }
      } else {
        CoinAdapter(1, vipSkus, COIN_SOURCE)
      }
    vipAdapter?.setOnItemClickListener(
      object : CoinAdapter.OnItemClickListener {
        override fun onItemClick(vipModel: SkuModel, i: Int) {
          // Buys directly when GooglePayChecker.isGooglePayOnly() holds or the product is a
          // subscription. Otherwise PayActivity receives the SkuModel as a Serializable under
          // INTENT_DATA, and selectedSku is left unchanged.
          if (
            GooglePayChecker.isGooglePayOnly() ||
            vipModel.ifSubScribe
          ) {
            onPaySuccess(0)
            this@AddFragment.selectedSku = vipModel
            billingRepository?.setLoggingEnabled(true)
            // The buy reason is set before each direct purchase call, "add_buy_vip" here and
            // "add_buy_coin" for coin packs.
            billingRepository?.setBuyReason("add_buy_vip")
            billingRepository?.purchaseSku(vipModel)
          } else {
            val intent = Intent(activity, PayActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("INTENT_DATA", vipModel)
            intent.putExtras(bundle)
            activity?.startActivity(intent)
          }
        }
      }
    )
    view?.findViewById<RecyclerView>(R.id.vip_list)?.adapter = vipAdapter
    // The 0.5dp gap is added only when the list has no decoration yet.
    if (view?.findViewById<RecyclerView>(R.id.vip_list)?.itemDecorationCount == 0) {
      view
        ?.findViewById<RecyclerView>(R.id.vip_list)
        ?.addItemDecoration(
          SpaceItemDecoration(
            0,
            AutoSizeUtils.dp2px(App2.AppContext.getContext(), 0.5f),
          )
        )
    }
    view?.findViewById<RecyclerView>(R.id.vip_list)?.layoutManager =
      object : LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
        override fun canScrollVertically(): Boolean {
          return false
        }
      }
    // Same source order for coin packs, using chatProducts.coins, coinKey and SkuCatalog.coinList.
    // When all three are empty the previous adapter stays; if that is null too, the coin list gets
    // no adapter, listener or layout manager.
    coinAdapter =
      if (
        com.example.config.CommonConfig.instance.chatProducts != null &&
          com.example.config.CommonConfig.instance
            .chatProducts
            ?.coins
            ?.isEmpty() == false
      ) {
        com.example.config.CommonConfig.instance.chatProducts?.coins?.let {
          SkuAdapter(
            1,
            ArrayList(it),
            COIN_SOURCE,
          )
        } ?: coinAdapter
      } else if (
        SpUtils.getInstances()
          .getList(
            AppConfigKeys.ConfigInstance.coinKey,
            SkuModel::class.java,
          )
          ?.isEmpty() == false
      ) {
        SkuAdapter(
          1,
          ArrayList(
            SpUtils.getInstances().getList(
              AppConfigKeys.ConfigInstance.coinKey,
              SkuModel::class.java,
            )
              ?: arrayListOf()
          ),
          COIN_SOURCE,
        )
      } else if (BillingRepository.SkuCatalog.instance.coinList?.isEmpty() == false) {
        SkuAdapter(
          1,
          BillingRepository.SkuCatalog.instance.coinList!!,
          COIN_SOURCE,
        )
      } else {
        coinAdapter
      }
    coinAdapter?.let { adapter ->
      adapter.setOnItemClick(
        object : SkuAdapter.OnSkuClickListener {
          override fun onSkuClick(coinModel: SkuModel, i: Int) {
            if (
              GooglePayChecker.isGooglePayOnly() ||
              coinModel.ifSubScribe
            ) {
              // Coin packs bought directly always go through purchaseInApp by goods id, even when
              // ifSubScribe is set.
              onPaySuccess(1)
              this@AddFragment.selectedSku = coinModel
              billingRepository?.setLoggingEnabled(true)
              billingRepository?.setBuyReason("add_buy_coin")
              billingRepository?.purchaseInApp(coinModel.goodsId)
            } else {
              val intent = Intent(activity, PayActivity::class.java)
              val bundle = Bundle()
              bundle.putSerializable("INTENT_DATA", coinModel)
              intent.putExtras(bundle)
              activity?.startActivity(intent)
            }
          }
        }
      )
      view?.findViewById<RecyclerView>(R.id.coin_list)?.adapter = coinAdapter
      if (view?.findViewById<RecyclerView>(R.id.coin_list)?.itemDecorationCount == 0) {
        view
          ?.findViewById<RecyclerView>(R.id.coin_list)
          ?.addItemDecoration(
            SpaceItemDecoration(0, AutoSizeUtils.dp2px(App2.AppContext.getContext(), 0.5f))
          )
      }
      view?.findViewById<RecyclerView>(R.id.coin_list)?.layoutManager =
        object : LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
          override fun canScrollVertically(): Boolean {
            return false
          }
        }
    }
  }

  /**
   * Creates the loading dialog once and reuses it; context!! needs the fragment attached. The
   * refresh button shows it, and the PUSH_COIN_NUMBER and UPDATE_TASK handlers dismiss it.
   */
  fun showLoading() {
    if (loadingDialog == null) {
      loadingDialog =
        com.example.config.ViewUtils.createLoadingDialog(
          context!!,
          "",
          true,
        )
    }
    loadingDialog?.show()
  }

  /**
   * Empty here; called with 0 from the VIP list and 1 from the coin list just before a direct
   * purchase.
   */
  fun onPaySuccess(type: Int) {}

  /**
   * Empty here; reached from free entries of type 4.
   */
  fun onCoinRedeemed(addCoinModel: AddCoinModel) {}

  /**
   * Shows the coupon badge with the list size, so three coupons read "3"; an empty list hides the
   * badge.
   */
  fun updateCouponCount2() {
    val hkList = com.example.config.CommonConfig.instance.couponList
    if (hkList.isNotEmpty()) {
      view?.findViewById<AppCompatTextView>(R.id.tv_coupon_count)?.visibility = View.VISIBLE
      view
        ?.findViewById<AppCompatTextView>(R.id.tv_coupon_count)
        ?.text = hkList.size.toString()
    } else {
      view?.findViewById<AppCompatTextView>(R.id.tv_coupon_count)?.visibility = View.GONE
    }
  }

  /**
   * Only inflates the layout; all wiring waits for onViewCreated, because setupBilling needs
   * requireView.
   */
  override fun onCreateView(
    layoutInflater: LayoutInflater,
    viewGroup: ViewGroup?,
    bundle: Bundle?,
  ): View {
    val root = layoutInflater.inflate(R.layout.add_fragment, viewGroup, false)

    return root
  }

  /**
   * The callback is cleared before the connections end, so the repository no longer holds this
   * fragment's callback. Coin countdowns are then cancelled and the failure popup is dismissed.
   */
  override fun onDestroy() {
    super.onDestroy()
    billingRepository?.setCallback(null)
    billingRepository?.endDataSourceConnections()
    coinAdapter?.cancelCountdowns()
    popup?.dismiss()
  }

  override fun onViewCreated(view: View, bundle: Bundle?) {
    super.onViewCreated(view, bundle)
    // Billing is set up first, which also builds every list, before the header buttons are wired.
    setupBilling()
    EventLogger.instance.trackPageShow(
      COIN_SOURCE
    )
    requireView()
      .findViewById<ImageView>(R.id.back)
      ?.let { backBtn ->
        backBtn.setSingleClickListener { activity?.onBackPressed() }
      }
    requireView()
      .findViewById<ImageView>(R.id.iv_coupon)
      ?.let { couponBtn ->
        couponBtn.setSingleClickListener {
          activity?.startActivity(Intent(activity, CouponActivity::class.java))
        }
      }
    // Refresh logs the click, queries purchases again, restarts CommonConfig and shows loading
    // until a coin update event dismisses it.
    requireView()
      .findViewById<ImageView>(R.id.refresh)
      ?.let { refreshBtn ->
        refreshBtn.setSingleClickListener {
          try {
            JSONObject().apply {
              put(LogKeys.clickAction, "REFRESH")
              put(LogKeys.clickName, "refresh")
              put("page_url", source)
              com.example.config.log.umeng.log.EventLogger.instance.trackClick(this)
            }
          } catch (e: JSONException) {
            e.printStackTrace()
          }
          billingRepository?.queryPurchasesAsync()
          com.example.config.CommonConfig.instance.startup()
          showLoading()
        }
      }
    // Opens a full-screen description popup with outside dismissal turned off, so a tap on its
    // content closes it.
    requireView()
      .findViewById<LinearLayout>(R.id.vip_title_layout)
      ?.let { vipTitleLayout ->
        vipTitleLayout.setSingleClickListener {
          val popup = EasyPopup.create()
          popup.setContentView(
            context,
            R.layout.coin_adn_vip_desc,
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT,
          )
          popup.setFocusAndOutsideEnable(false)
          popup.apply()
          popup
            .findViewById<LinearLayout>(R.id.content)
            ?.let { contentLayout ->
              contentLayout.setSingleClickListener { popup.dismiss() }
            }
          popup.showAtLocation(
            requireView().findViewById<ImageView>(R.id.back),
            Gravity.CENTER,
            0,
            0,
          )
        }
      }
    requireView()
      .findViewById<ImageView>(R.id.coin_record_img)
      ?.let { img ->
        img.setSingleClickListener {
          getContext()?.startActivity(Intent(getContext(), CoinLogActivity::class.java))
        }
      }
    // The coupon badge is drawn once here and later on UPDATE_COUPON_COUNT.
    updateCouponCount2()
  }

  /**
   * Handles PUSH_COIN_NUMBER on the main thread. It shows the pushed coin count rather than
   * quotaUsed and redraws the VIP state. A null model is ignored, and requireView throws if the
   * event arrives after the view is gone.
   */
  @Subscribe(tags = [Tag("PUSH_COIN_NUMBER")], thread = EventThread.MAIN_THREAD)
  fun refreshCoins(commandModel: CommandModel?) {
    if (commandModel != null) {
      dismissLoading()
      requireView()
        .findViewById<TextView>(R.id.coins_num)
        .text = commandModel.data.coins.toString()
      requireView()
        .findViewById<TextView>(R.id.coins_num_2)
        .text = commandModel.data.coins.toString()
      if (com.example.config.CommonConfig.instance.vipEndTime > System.currentTimeMillis()) {
        requireView().findViewById<ViewGroup>(R.id.only_coin_layout).visibility = View.GONE
        requireView().findViewById<ViewGroup>(R.id.coin_and_vip_layout).visibility = View.VISIBLE
        requireView()
          .findViewById<TextView>(R.id.vip_time)
          .text =
          com.example.config.TimeUtils.formatDate(
            com.example.config.CommonConfig.instance.vipEndTime
          )
        // While VIP is active, vipSkus is handed back to the adapter and the VIP list redraws.
        vipAdapter?.setVipList(vipSkus)
        vipAdapter?.notifyDataSetChanged()
      } else {
        requireView().findViewById<ViewGroup>(R.id.only_coin_layout).visibility = View.VISIBLE
        requireView().findViewById<ViewGroup>(R.id.coin_and_vip_layout).visibility = View.GONE
      }
    }
  }

  /**
   * Rebuilds every list when SPECIAL_UPDATE arrives.
   */
  @Subscribe(tags = [Tag("SPECIAL_UPDATE")], thread = EventThread.MAIN_THREAD)
  fun specialUpdate(str: String) {
    com.example.config.Logger.log(
      TAG,
      "specialUpdate",
    )
    initAdapter()
  }

  @SuppressLint("SetTextI18n")
  @Subscribe(tags = [Tag("UPDATE_TASK")], thread = EventThread.MAIN_THREAD)
  fun updateCoins(str: String) {
    dismissLoading()
    requireView()
      .findViewById<TextView>(R.id.coins_num)
      .text = com.example.config.CommonConfig.instance.quotaUsed.toString()
    requireView()
      .findViewById<TextView>(R.id.coins_num_2)
      .text = com.example.config.CommonConfig.instance.quotaUsed.toString()
    if (com.example.config.CommonConfig.instance.vipEndTime > System.currentTimeMillis()) {
      requireView().findViewById<ViewGroup>(R.id.only_coin_layout).visibility = View.GONE
      requireView().findViewById<ViewGroup>(R.id.coin_and_vip_layout).visibility = View.VISIBLE
      requireView()
        .findViewById<TextView>(R.id.vip_time)
        .text =
        com.example.config.TimeUtils.formatDate(
          com.example.config.CommonConfig.instance.vipEndTime
        )
      vipAdapter?.setVipList(vipSkus)
      vipAdapter?.notifyDataSetChanged()
    } else {
      requireView().findViewById<ViewGroup>(R.id.only_coin_layout).visibility = View.VISIBLE
      requireView().findViewById<ViewGroup>(R.id.coin_and_vip_layout).visibility = View.GONE
    }
  }

  /**
   * Redraws the coupon badge when UPDATE_COUPON_COUNT arrives.
   */
  @Subscribe(tags = [Tag("UPDATE_COUPON_COUNT")], thread = EventThread.MAIN_THREAD)
  fun updateCouponCount(ignore: String) {
    updateCouponCount2()
  }

  /**
   * Rebuilds the lists so the free entries follow the current CommonConfig flags.
   */
  @Subscribe(tags = [Tag("UPDATE_SHOW_DUOBAO")], thread = EventThread.MAIN_THREAD)
  fun updateShowDuoBao(str: String?) {
    initAdapter()
  }

  /**
   * On HAS_BUY_SPECIAL, both product adapters drop their expired items.
   */
  @Subscribe(tags = [Tag("HAS_BUY_SPECIAL")], thread = EventThread.MAIN_THREAD)
  fun updateSpecial(str: String) {
    coinAdapter?.removeExpired()
    vipAdapter?.removeExpired()
  }

  /**
   * On SHOW_SUCCESS the counters refresh. If the coin list has an adapter, the free list removes
   * its extra items, and the free section hides once that list has no child views. Billing and the
   * lists are then rebuilt when a context is present.
   */
  @Subscribe(tags = [Tag("SHOW_SUCCESS")], thread = EventThread.MAIN_THREAD)
  fun updateTimes(str: String) {
    view?.findViewById<TextView>(R.id.coins_num)?.text =
      com.example.config.CommonConfig.instance.quotaUsed.toString()
    view?.findViewById<TextView>(R.id.coins_num_2)?.text =
      com.example.config.CommonConfig.instance.quotaUsed.toString()
    if (view?.findViewById<RecyclerView>(R.id.coin_list)?.adapter != null) {
      (view?.findViewById<RecyclerView>(R.id.free_list)?.adapter as? AddCoinAdapter)
        ?.removeExtraItems()
      if (requireView().findViewById<RecyclerView>(R.id.free_list).childCount == 0) {
        view?.findViewById<RecyclerView>(R.id.free_list)?.visibility = View.GONE
        view?.findViewById<TextView>(R.id.free_coins_tv)?.visibility = View.GONE
        view?.findViewById<View>(R.id.free_split_v)?.visibility = View.GONE
      }
    }
    if (context != null) {
      setupBilling()
    }
  }
}
