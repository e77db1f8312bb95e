/*
 * Bottom sheet that lists the shared coupons from CommonConfig and lets the user pick at most one.
 * It marks which coupons apply to the pay amount and pay type given through newInstance. initView
 * works out each coupon's availability and the price left after its discount, then sorts the list.
 * It restores the choice remembered per pay type in CommonConfig.giftCounts, or else preselects
 * the first coupon if that one is usable. Row and radio-button clicks toggle the adapter's
 * selectedPosition and record the coupon id, while an unusable coupon opens UnusedCouponDialog
 * instead. On dismiss, the chosen coupon or a placeholder CouponModel is posted on RxBus as
 * "SELECT_COUPON".
 */
package com.example.config.dialog.coupon

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.example.config.CommonConfig
import com.example.config.Logger
import com.example.config.R
import com.example.config.config.IEnum.CouponType
import com.example.config.dialog.BaseBottomSheetDialog
import com.example.config.dialog.UnusedCouponDialog
import com.example.config.model.CouponModel
import com.example.config.setSingleClickListener
import com.hwangjr.rxbus.RxBus
import java.math.BigDecimal
import java.text.DecimalFormat

/**
 *
 * 优惠券选择弹窗界面
 */
class CouponDialog : BaseBottomSheetDialog() {

    /**
     * Created empty. Rows are added in initView once the coupons have been evaluated.
     */
    val adapter = CouponAdapter(R.layout.item_coupon_dialog_layout, null)

    var payAmount = 0.00
        private set

    var payType: String? = null
        private set

    companion object Factory {
        fun newInstance(payAmount: Double?, payType: String?): CouponDialog {
            val fragment = CouponDialog()
            val arguments = Bundle()
            // A null argument is not stored, so initArguments later reads the Bundle default for
            // it.
            payAmount?.let { arguments.putDouble("ARG_PARAMS", payAmount) }
            payType?.let { arguments.putString("ARG_PAY_TYPE", payType) }
            fragment.arguments = arguments
            return fragment
        }
    }

    private val df = DecimalFormat("0.00")

    override fun initArguments(bundle: Bundle?) {
        bundle?.let {
            // getDouble returns 0.0 when no amount was stored. The loop below then marks every
            // coupon unavailable.
            this.payAmount = bundle.getDouble("ARG_PARAMS")
            this.payType = bundle.getString("ARG_PAY_TYPE").toString()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.coupon_bottom_dialog_layout
    }

    override fun initView() {

        view?.findViewById<ImageView>(R.id.iv_dialog_close)?.let {
            it.setSingleClickListener {
                this.dismiss()
            }
        }

        view?.findViewById<RecyclerView>(R.id.rv_coupon_dialog_list)?.let {
            it.layoutManager =
                LinearLayoutManager(
                    it.context,
                    LinearLayoutManager.VERTICAL,
                    false
                )
            adapter.setOnItemClickListener(OnItemClickListener { adapter, _, position ->
                if (position < 0) return@OnItemClickListener
                val me = adapter.data[position] as CouponModel
                if (me.available) {
                    // Clicking the selected row again clears the selection; otherwise the
                    // selection moves here. The id is stored as this pay type's choice in both
                    // cases.
                    if (this.adapter.selectedPosition == position) {
                        this.adapter.selectedPosition = -1
                    } else {
                        this.adapter.selectedPosition = position
                    }
                    CommonConfig.instance.giftCounts[payType] = me.id
                } else {
                    // The flag is true when the coupon's minimum exceeds the pay amount. It is
                    // false for other reasons, such as the pay type not matching.
                    activity?.let { activity ->
                        UnusedCouponDialog.newInstance(me.limit > payAmount, me)
                            .show(activity.supportFragmentManager, "CouponUnusedDialog")
                    }
                }
            })

            // Same handling as the row click, reached through the radio button that CouponAdapter
            // forwards. This path has no negative-position check.
            adapter.setOnItemChildClickListener(OnItemChildClickListener { adapter, _, position ->
                val me = adapter.data[position] as CouponModel
                if (me.available) {
                    if (this.adapter.selectedPosition == position) {
                        this.adapter.selectedPosition = -1
                    } else {
                        this.adapter.selectedPosition = position
                    }
                    CommonConfig.instance.giftCounts[payType] = me.id
                } else {
                    activity?.let { activity ->
                        UnusedCouponDialog.newInstance(me.limit > payAmount, me)
                            .show(activity.supportFragmentManager, "CouponUnusedDialog")
                    }
                }
            })

            it.adapter = this.adapter
        }

        // The shared coupon objects are changed in place. available and offPrice are rewritten for
        // this amount and pay type each time the dialog opens, and the shared list itself is
        // reordered.
        CommonConfig.instance.coupons?.let { me ->

            for (coupon in me) {

                //计算适用的优惠券以及减免的价格
                if (coupon.limit > payAmount || payAmount == 0.00) {
                    coupon.available = false
                    continue
                }

                // A coupon is usable when its pay types include this pay type or "all". A null
                // list makes it unusable.
                val canUse = if (coupon.payTypeList?.contains(payType) == true) {
                    true
                } else {
                    coupon.payTypeList?.contains("all") == true
                }

                if (canUse) {
                    // offPrice is the amount left to pay. An amount of 100.0 gives 90.0 with a
                    // REDUCE of 10 and 85.0 with a DISCOUNT of 15. Any other type leaves the full
                    // amount.
                    coupon.offPrice = if (coupon.type == CouponType.REDUCE.type) {
                        payAmount - coupon.discount
                    } else if (coupon.type == CouponType.DISCOUNT.type) {
                        payAmount * (1 - coupon.discount / 100)
                    } else {
                        payAmount
                    }

                    // Building from the Double's string form rounds the printed digits, so 12.345
                    // becomes 12.35 under half-up rounding to two places.
                    val bd = BigDecimal(coupon.offPrice.toString())
                    Logger.log("---", bd.toString())
                    coupon.offPrice = bd.setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()
                } else {
                    coupon.offPrice = payAmount
                }


                coupon.available = canUse

            }

            //根据减免价格排序
            if (me.size > 1) {
                // Sorts by offPrice first. The stable sort by availability that follows puts
                // usable coupons ahead, while keeping the lowest price to pay first within each
                // group.
                me.sortWith(OffPriceComparator())
            }
            //根据能否使用排序
            if (me.size > 1) {
                me.sortWith(AvailableComparator())
            }

            if (me.isNotEmpty()) {
                view?.findViewById<TextView>(R.id.emtip_data_tips)?.let {
                    it.visibility = View.GONE
                }
                // Replaces any earlier rows with the evaluated list.
                this.adapter.data.clear()
                this.adapter.addData(me)

                // The coupon chosen last is found by its id, as the list order follows the amount.
                val position = CommonConfig.instance.giftCounts[payType]
                    ?.let { id -> this.adapter.data.indexOfFirst { (it as CouponModel).id == id } }?.takeIf { it >= 0 }
                // A remembered id that is no longer listed gives null and falls through to the
                // first-coupon default. A remembered coupon that is now unusable stays unselected.
                if (position != null) {
                    if (position < this.adapter.data.size) {
                        val coupon = this.adapter.data[position] as CouponModel
                        if (coupon.available) {
                            this.adapter.selectedPosition = position
                        }
                    }
                } else {
                    // After sorting, index 0 is the usable coupon with the lowest offPrice
                    // whenever any coupon is usable. It is selected and remembered.
                    val coupon = this.adapter.data[0] as CouponModel
                    if (coupon.available) {
                        adapter.selectedPosition = 0
                        CommonConfig.instance.giftCounts[payType] = coupon.id
                    }
                }
            } else {
                view?.findViewById<TextView>(R.id.emtip_data_tips)?.let {
                    it.visibility = View.VISIBLE
                }
            }
        }

        view?.findViewById<TextView>(R.id.tv_dialog_confirm)?.let {
            it.setSingleClickListener {
                this.dismiss()
            }
        }

    }

    /**
     *  减免价格排序
     */
    class OffPriceComparator : java.util.Comparator<CouponModel> {
        /**
         * Ascending order, so the coupon leaving the least to pay comes first.
         */
        override fun compare(o1: CouponModel, o2: CouponModel): Int {
            return compareValues(o1.offPrice, o2.offPrice)
        }
    }

    /**
     * 可用状态排序
     */
    class AvailableComparator : java.util.Comparator<CouponModel> {
        override fun compare(o1: CouponModel, o2: CouponModel): Int {
            // The arguments are swapped so that true sorts before false.
            return compareValues(o2.available, o1.available)
        }
    }


    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // -1 means no coupon was chosen. A placeholder CouponModel is posted, so an event goes out
        // on "SELECT_COUPON" in both cases.
        if (adapter.selectedPosition == -1) {
            RxBus.get().post(
                "SELECT_COUPON",
                CouponModel(0L, null, 0.0, 0, 0.0, "", "", CouponType.REDUCE.type, "", 0L, 0L)
            )
        } else {
            // Indexes the adapter data with the position set by a click or by preselection in
            // initView.
            RxBus.get().post("SELECT_COUPON", adapter.data[adapter.selectedPosition])
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
