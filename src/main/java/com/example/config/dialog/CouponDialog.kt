/*
 * Shows a fixed-size coupon popup built from one CouponModel passed in through the fragment
 * arguments. newInstance stores the coupon under "PARAMS_ARG", initArguments reads it back into
 * the coupon field, and initView fills the title and value views from it. initView also wires the
 * close and receive buttons. The value view's format depends on the coupon type, and the receive
 * button opens CouponActivity before closing the popup.
 */
package com.example.config.dialog

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.example.coin.ui.add.CouponActivity
import com.example.config.App2
import com.example.config.R
import com.example.config.config.IEnum
import com.example.config.model.CouponModel
import com.example.config.setSingleClickListener
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * 优惠券弹窗
 */
class CouponDialog : BaseDialogFragment() {
    companion object {
        /**
         * Uses the same "PARAMS_ARG" key that initArguments reads; if one key changes without the
         * other, coupon stays null and the popup shows only layout text.
         */
        fun newInstance(coupon: CouponModel): CouponDialog {
            val dialog = CouponDialog()
            val args = Bundle()
            args.putSerializable("PARAMS_ARG", coupon)
            dialog.arguments = args
            return dialog
        }
    }

    private var coupon: CouponModel? = null
    /**
     * The 340dp width and the 480dp height below are converted to pixels with AutoSizeUtils
     * against the application context.
     */
    override fun getWidth(): Int {
        return AutoSizeUtils.dp2px(App2.AppContext.getContext(), 340f)
    }

    override fun getHeight(): Int {
        return AutoSizeUtils.dp2px(App2.AppContext.getContext(), 480f)
    }

    override fun initArguments(arguments: Bundle?) {
        arguments?.let {
            coupon = it.getSerializable("PARAMS_ARG") as CouponModel?
        }
    }

    override fun getLayoutId(): Int = R.layout.coupon_dialog_layout
    override fun initView() {
        // Touches outside the popup do not close it, so the close icon and the receive button are
        // the on-screen ways out.
        dialog?.setCanceledOnTouchOutside(false)
        requireView().findViewById<ImageView>(R.id.close_iv)?.let {
            it.setSingleClickListener {
                dismiss()
            }
        }

        requireView().findViewById<TextView>(R.id.tv_coupon_dialog_receive)?.let {
            it.setSingleClickListener {
                activity?.startActivity(Intent(activity, CouponActivity::class.java))
                dismiss()
            }
        }

        coupon?.let {
            requireView().findViewById<TextView>(R.id.tv_coupon_dialog_desc)?.apply {
                text = it.title.toString()
            }
        }

        // A DISCOUNT coupon hides tv_reduce and shows the discount through toInt() with a "%"
        // suffix, so a discount of 15 reads "15%". A REDUCE coupon shows tv_reduce and the
        // discount as it is. Any other type, or a null type, leaves both views as the layout
        // defines them.
        coupon?.type?.let {
            if (it == IEnum.CouponType.DISCOUNT.type) {
                requireView().findViewById<TextView>(R.id.tv_reduce)?.let {
                    it.visibility = View.GONE
                }
                requireView().findViewById<TextView>(R.id.tv_coupon_dialog_coupon_value)?.let {
                    it.text = "${coupon?.discount?.toInt()}%"
                }
            } else if (it == IEnum.CouponType.REDUCE.type) {
                requireView().findViewById<TextView>(R.id.tv_reduce)?.let {
                    it.visibility = View.VISIBLE
                }
                requireView().findViewById<TextView>(R.id.tv_coupon_dialog_coupon_value)?.let {
                    it.text = coupon?.discount.toString()
                }
            }
        }
    }

    override fun getDimAmount(): Float {
        return 0.8f
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
