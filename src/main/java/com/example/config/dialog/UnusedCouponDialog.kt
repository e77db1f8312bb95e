/*
 * Explains why a coupon cannot be used: either the purchase is below its minimum price or the
 * chosen payment method is not one it accepts. The isUnused flag selects the message, and the
 * coupon supplies the limit or the accepted pay types. Both arrive through the arguments set in
 * newInstance. The close icon and the OK button both just dismiss.
 */
package com.example.config.dialog

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import com.example.config.App2
import com.example.config.R
import com.example.config.SystemUtil
import com.example.config.model.CouponModel
import com.example.config.setSingleClickListener

/**
 * 不可用优惠券弹窗
 */
class UnusedCouponDialog : BaseDialogFragment() {
    companion object {
        fun newInstance(isUnused: Boolean, coupon: CouponModel): UnusedCouponDialog {
            val dialog = UnusedCouponDialog()
            val args = Bundle()
            args.putBoolean("PARAMS_ARG", isUnused)
            args.putSerializable("PARAMS_ITEM", coupon)
            dialog.arguments = args
            return dialog
        }
    }

    //true:价格不满足，false:支付类型不满足
    private var isUnused = false
    private var coupon: CouponModel? = null
    override fun getWidth(): Int {
        // Screen width minus 50dp converted to pixels; no height override is given here.
        return SystemUtil.getScreenWidth(App2.AppContext.getContext()) - SystemUtil.dp2px(50F)
    }

    override fun initArguments(arguments: Bundle?) {
        isUnused = arguments?.getBoolean("PARAMS_ARG") ?: false
        // as? leaves coupon null when the key is missing or holds another type, and getBoolean
        // falls back to false the same way.
        coupon = arguments?.getSerializable("PARAMS_ITEM") as? CouponModel
    }

    override fun getLayoutId(): Int = R.layout.dialog_coupon_unused_layout
    override fun initView() {
        requireView().findViewById<ImageView>(R.id.close)?.let {
            it.setSingleClickListener {
                dismiss()
            }
        }

        requireView().findViewById<Button>(R.id.ok)?.let {
            it.setSingleClickListener {
                dismiss()
            }
        }

        if (isUnused) {
            requireView().findViewById<AppCompatTextView>(R.id.tv_content)?.let {
                it.text = "Coupon not available : To use this coupon, the minimum price of the purchased goods is\t: ${coupon?.limit}$"
            }
        } else {
            // Each pay type is appended as "\t<name>\t|", with "payerMax" shown as "wallet". For
            // ["payerMax", "card"] the text ends "\twallet\t|\tcard\t" once the last "|" is
            // removed. A null or empty list leaves the text ending at ":".
            val sb = StringBuffer("Pay method not available : To use this coupon the payment method needs to be selected as\t:")
            coupon?.payTypeList?.let {
                for (s in it) {
                    if (s == "payerMax") {
                        sb.append("\twallet\t|")
                    } else {
                        sb.append("\t$s\t|")
                    }
                }
            }
            requireView().findViewById<AppCompatTextView>(R.id.tv_content)?.let {
                // Removes the trailing "|" after the final pay type, when there is one.
                it.text = sb.removeSuffix("|")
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
