/*
 * Shows a full-screen report form for one udid and sends the chosen reason, the typed message and
 * a scene through ApiService. newInstance packs udid and scene into the arguments, and
 * initArguments unpacks them. The radio group keeps the reason field current until the report
 * button reads it. Sending requires udid to differ from its "-1" default.
 */
package com.example.config.dialog

import android.os.Bundle
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import com.example.config.App2
import com.example.config.R
import com.example.config.SystemUtil
import com.example.config.ToastUtil
import com.example.config.ApiService
import com.example.config.setSingleClickListener

class ReportDialog : BaseDialogFragment() {
    /**
     * "-1" marks that no udid was supplied; the report button refuses to send while udid holds
     * this value.
     */
    var udid: String = "-1"
    var reason: String = "sexy"
    private var scene: String = "profile"

    companion object {
        fun newInstance(udid: String, scene: String?): ReportDialog {
            val dialog = ReportDialog()
            val args = Bundle()
            args.putString("UDID", udid)
            args.putString("SCENE", scene)
            dialog.arguments = args
            return dialog
        }
    }

    override fun getWidth(): Int = ViewGroup.LayoutParams.MATCH_PARENT

    override fun getHeight(): Int {
       return SystemUtil.getScreenHeight(App2.AppContext.getContext())
    }

    override fun initArguments(arguments: Bundle?) {
        arguments?.let {
            // getString with a default also returns the default when the stored value is null, so
            // newInstance(udid, null) ends with scene "profile".
            udid = it.getString("UDID", "-1")
            scene = it.getString("SCENE", "profile")
        }
    }

    override fun getLayoutId(): Int = R.layout.popu_report

    override fun initView() {
        requireView().findViewById<ImageView>(R.id.close)?.let {
            it.setSingleClickListener {
                dismiss()
            }
        }
        requireView().findViewById<TextView>(R.id.report)?.let {
            it.setSingleClickListener {
                // msg is null when the layout has no edit_msg view, and it is handed to report
                // that way.
                val msg = requireView().findViewById<EditText>(R.id.edit_msg)?.text?.toString()
                if (udid == "-1") {
                    ToastUtil.showShort("Wrong author information")
                    return@setSingleClickListener
                }
                if (reason.isEmpty()) {
                    ToastUtil.showShort("Please select a reason")
                    return@setSingleClickListener
                }
                ApiService?.report(
                    udid,
                    reason,
                    msg,
                    scene
                )
                // dismiss follows the report call directly; nothing is read back from that call
                // here.
                dismiss()
            }
        }
        requireView().findViewById<RadioGroup>(R.id.group)?.apply {
            // Each known radio id maps to its reason string. Any other id, including the -1 a
            // RadioGroup reports when its check is cleared, becomes "other".
            setOnCheckedChangeListener { group, checkedId ->
                if (checkedId == R.id.sexy) {
                    reason = "sexy"
                } else if (checkedId == R.id.religion) {
                    reason = "religion"
                } else if (checkedId == R.id.violence) {
                    reason = "violence"
                } else if (checkedId == R.id.fake) {
                    reason = "fake"
                } else {
                    reason = "other"
                }
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
