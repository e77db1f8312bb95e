/*
 * Shows an update prompt whose title and description come from a CommandModel passed in the
 * fragment arguments. newInstance stores the model under "PARAMS_ARG", and initArguments reads it
 * back. initView fills the two text views and wires two buttons: one opens the Play Store details
 * page for the model's bundleId, or for this app's package when that is null or empty, then
 * dismisses; the other only dismisses.
 */
package com.example.config.dialog

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import com.example.config.App2

import com.example.config.R
import com.example.config.SystemUtil
import com.example.config.model.CommandModel
import com.example.config.setSingleClickListener

/**
 * 应用更新弹框
 */
class AppUpdateDialog : BaseDialogFragment() {

    /**
     * Set only in initArguments. It stays null if the bundle is missing or holds no CommandModel,
     * and the view code then reads it through safe calls.
     */
    var command: CommandModel? = null
        private set

    companion object Factory {
        fun newInstance(model: CommandModel): AppUpdateDialog {
            val fragment = AppUpdateDialog()
            val arguments = Bundle()
            arguments.putSerializable("PARAMS_ARG", model)
            fragment.arguments = arguments
            return fragment
        }
    }

    /**
     * Screen width minus 80 dp. For example, a 1080 px screen where dp2px(80f) yields 240 gives
     * 840.
     */
    override fun getWidth(): Int {
        val width = SystemUtil.getScreenWidth(App2.AppContext.getContext())
        return width - SystemUtil.dp2px(80f)
    }

    /**
     * Height is 1.2 times the width, so 840 becomes 1008. The cast drops any fraction.
     */
    override fun getHeight(): Int {
        return (this.getWidth() * 1.2).toInt()
    }

    override fun initArguments(bundle: Bundle?) {
        this.command = bundle?.getSerializable("PARAMS_ARG") as? CommandModel
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_update_layout
    }

    override fun initView() {

        view?.findViewById<TextView>(R.id.tv_title)?.text = command?.data?.title.toString()
        view?.findViewById<TextView>(R.id.tv_content)?.text = command?.data?.desc.toString()

        view?.findViewById<TextView>(R.id.btn_to_app_store)?.let {
            it.setSingleClickListener {
                try {
                    // With no bundleId in the command, the store page opened is this app's own.
                    val id = if (command?.data?.bundleId.isNullOrEmpty()) {
                        App2.AppContext.getContext().packageName
                    } else {
                        command?.data?.bundleId
                    }
                    val uri: Uri = Uri.parse(
                        "http://play.google.com/store/apps/details?id=$id"
                    )
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    this.dismiss()
                }

            }
        }
        view?.findViewById<TextView>(R.id.btn_skip)?.let {
            it.setSingleClickListener {
                this.dismiss()
            }
        }
    }

    /**
     * 是否可以取消
     */
    override fun isCancelEnabled(): Boolean =
        false

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
