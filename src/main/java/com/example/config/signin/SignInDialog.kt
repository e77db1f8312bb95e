/*
 * Shows the daily sign-in dialog. The list and progress view are filled from the cached sign
 * model, that model is refreshed from the server, and the user can claim today's reward. Data
 * flows from ApiService.getSignInfo into CommonConfig.signModel and then into updateSignData,
 * which sets the adapter, the progress view, the button text and todayStatus. todayStatus decides
 * whether the receive button requests a sign-in or opens SignInTipDialog. A successful claim
 * raises CommonConfig.quotaUsed, plays a floating coin animation, posts "UPDATE_TASK" on RxBus and
 * fetches the list again.
 */
package com.example.config.signin

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.config.ApiService
import com.example.config.App2
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.SystemUtil
import com.example.config.setSingleClickListener
import com.example.config.ToastUtil
import com.example.config.config.IEnum
import com.example.config.dialog.BaseDialogFragment
import com.example.config.layoutmanager.FlowGravityLayoutManager
import com.example.config.model.SignModel
import com.hwangjr.rxbus.RxBus
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.text.SimpleDateFormat
import java.util.Date

class SignInDialog : BaseDialogFragment() {

    /**
     * Holds every subscription the dialog starts, including the refresh chained from
     * requestSignIn. It is disposed in onDestroy, and after that RxJava disposes any newly added
     * subscription at once.
     */
    val disposables = CompositeDisposable()
    private val adapter = SignInAdapter(R.layout.item_dialog_sign_in_layout, null)

    /**
     * Starts as CHECKING and is only ever set by updateSignData, which assigns it only the CHECKED
     * value, so once checked it never goes back while the dialog lives.
     */
    var todayStatus = IEnum.SignStatus.CHECKING.status

    override fun getLayoutId(): Int = R.layout.dialog_sign_in_layout

    override fun initArguments(bundle: Bundle?) {
    }

    override fun initView() {
        val close = view?.findViewById<ImageView>(R.id.iv_dialog_sign_in_close)
        close?.let {
            it?.setSingleClickListener {
                dismiss()
            }
        }

        if (CommonConfig.getInstance().isVipActive) {
            view?.findViewById<TextView>(R.id.tv_dialog_sign_in_desc)?.text = "VIP user get daily free coins~"
        } else {
            view?.findViewById<TextView>(R.id.tv_dialog_sign_in_desc)?.text = "Tips: VIP user can get more coins every day~"
        }

        val rv = view?.findViewById<RecyclerView>(R.id.rv_dialog_sign_in)
        val gridLayoutManager = FlowGravityLayoutManager()
        gridLayoutManager.setCentered(true)
        rv?.layoutManager = gridLayoutManager
        rv?.adapter = adapter


        val btnReceive = view?.findViewById<Button>(R.id.btn_dialog_sign_in_receive)
        btnReceive?.let {
            it?.setSingleClickListener {
                // A day already checked opens the tip dialog on the activity's fragment manager
                // instead of sending another request. Any other status, including the initial
                // CHECKING, sends the sign-in request.
                if (todayStatus == IEnum.SignStatus.CHECKED.status) {
                    activity?.let { activity ->
                        activity.supportFragmentManager?.run {
                            SignInTipDialog.create().show(this, "SignInTipDialog")
                        }
                    }
                } else {
                    disposables.add(requestSignIn())
                }
            }

        }

    }

    /**
     * The cached model is drawn first so the list is not empty while the request runs. The server
     * response then overwrites both the cache and the views.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        CommonConfig.getInstance().signModel?.let { signModel ->
            updateSignData(signModel)
        }

        disposables.add(subscribeSignList())
    }

    /**
     * Reports -1 as the width to BaseDialogFragment and the screen height as the height.
     */
    override fun getWidth(): Int {
        return -1
    }

    override fun getHeight(): Int {
        return SystemUtil.getScreenHeight(App2.AppContext.getContext())
    }

    override fun isCancelEnabled(): Boolean {
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // 销毁所有
        if (!disposables.isDisposed) {
            disposables.dispose()
            disposables.clear()
        }

    }

    /**
     * Sends a sign-in with an empty parameter map. Only response code 0 counts as success; any
     * other code does nothing, and errors are only printed. For example, with quotaUsed 10 and
     * rewardCoins 5, quotaUsed becomes 15, the banner shows "5" and RxBus carries "15".
     */
    fun requestSignIn(): Disposable {
        return ApiService.doSign(mutableMapOf())
                .subscribe({ response ->
                    if (response.code == 0) {
                        ToastUtil.showShort("Sign Success!")

                        // A missing data object or reward gives 0, which skips the quota change,
                        // the animation and the bus event.
                        val addCoin = response.data?.rewardCoins ?: 0
                        if (addCoin > 0) {
                            val config = CommonConfig.getInstance()
                            config.quotaUsed += addCoin
                            showCoinAddedAnimation(addCoin.toString())
                            // 发送任务更新通知
                            RxBus.get().post("UPDATE_TASK", CommonConfig.getInstance().quotaUsed.toString())
                        }

                        // The list is fetched again so the fresh model can switch the button to
                        // its "Next time" text.
                        disposables.add(subscribeSignList())
                    }
                }, ErrorConsumer)
    }

    fun subscribeSignList(): Disposable {
        return ApiService.getSignInfo()
                .subscribe({ listData ->
                    CommonConfig.getInstance().signModel = listData
                    updateSignData(listData)
                }, ErrorConsumer)
    }

    /**
     * A null model is ignored. A null or empty itemList keeps the current rows. Only a CHECKED
     * status changes todayStatus and the button text; any other status leaves both untouched.
     */
    fun updateSignData(signModel: SignModel?) {
        if (signModel == null) return
        signModel.itemList?.apply {
            if (!isNullOrEmpty()) {
                // The old rows are cleared before setList so the list and the progress view get
                // the same items.
                adapter.data.clear()
                adapter.setList(this)
                view?.findViewById<SignInProgressView>(R.id.sign_in_progress_view)?.setData(this)
            }
        }
        signModel.todayStatus?.apply {
            if (this == IEnum.SignStatus.CHECKED.status) {
                todayStatus = this
                view?.findViewById<Button>(R.id.btn_dialog_sign_in_receive)?.apply {
                    text = "Next time : " + formatTime(signModel.nextSignTime)
                }
            }
        }
    }

    /**
     * Hides the coin banner when the animation ends or is cancelled. It looks the banner up again
     * through dialog.view, so nothing happens once the dialog's view is gone.
     */
    class CoinAnimatorListener(private val view: LinearLayout, private val dialog: SignInDialog, private val addCoin: String) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator?) {

        }

        override fun onAnimationEnd(animation: Animator?) {
            dialog.view?.findViewById<LinearLayout>(R.id.ll_dialog_sign_in_add_coin)?.apply {
                visibility = View.GONE
            }
        }

        override fun onAnimationCancel(animation: Animator?) {
            dialog.view?.findViewById<LinearLayout>(R.id.ll_dialog_sign_in_add_coin)?.apply {
                visibility = View.GONE
            }
        }

        override fun onAnimationRepeat(animation: Animator?) {

        }

    }

    /**
     * Shared error handler for both requests. It only prints the stack trace, so the user sees
     * nothing and the dialog state stays as it was.
     */
    object ErrorConsumer : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * A null timestamp gives "". Otherwise Date reads the value as milliseconds since the epoch,
     * and the result is formatted in the device's default time zone; in a UTC zone, 0 gives
     * "1970-01-01 00:00:00".
     */
    fun formatTime(timestamp: Long?): String {
        // 创建 SimpleDateFormat 对象
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

        // 将时间戳转换为日期对象
        val date = if (timestamp != null) Date(timestamp) else return ""

        // 格式化日期
        return simpleDateFormat.format(date)
    }

    /**
     * Sets the amount text and shows the banner. Over 2000 ms it fades to 0, shrinks to scale 0,
     * and moves from its current translationY to -800. The listener then hides it so it is gone
     * after the animation.
     */
    fun showCoinAddedAnimation(coin: String) {
        this.view?.findViewById<LinearLayout>(R.id.ll_dialog_sign_in_add_coin)?.let { view ->
            this.view?.findViewById<TextView>(R.id.consume_price)?.text = coin
            view.visibility = View.VISIBLE
            val animatorSet = AnimatorSet().apply {
                playTogether(
                        ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f).setDuration(2000),
                        ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.0f).setDuration(2000),
                        ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.0f).setDuration(2000),
                        ObjectAnimator.ofFloat(view, "translationY", -800.0f).setDuration(2000)
                )
            }
            animatorSet.addListener(CoinAnimatorListener(view, this, coin))
            animatorSet.start()
        }
    }

    companion object Factory {
        /**
         * Returns a new dialog without arguments; initArguments ignores the bundle in any case.
         */
        fun create(): SignInDialog {
            return SignInDialog()
        }
    }
}
