package com.example.config.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.text.method.DigitsKeyListener
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.example.config.App2
import com.example.config.CommonConfig
import com.example.config.KeyboardUtils
import com.example.config.PhoneValidator
import com.example.config.R
import com.example.config.ToastUtil
import com.example.config.ApiService
import com.example.config.setSingleClickListener
import java.util.ArrayList
import java.util.Locale
import java.util.TreeSet

class WhatsappInputDialog : BaseDialogFragment() {
    private var phoneMessage: String? = null
    private var phoneNumber: String? = null

    companion object {
        fun newInstance(message: String?, phone: String?): WhatsappInputDialog {
            val dialog = WhatsappInputDialog()
            val args = Bundle()
            args.putString("PARAM_MESSAGE", message)
            args.putString("PARAM_PHONE", phone)
            dialog.arguments = args
            return dialog
        }
    }
    override fun initArguments(arguments: Bundle?) {
        arguments?.let {
            phoneMessage = it.getString("PARAM_MESSAGE")
            phoneNumber = it.getString("PARAM_PHONE")
        }
    }

    override fun getLayoutId(): Int = R.layout.whatsapp_input_pop_layout

    override fun initView() {
        requireView().findViewById<AppCompatTextView>(R.id.tv_cancel)?.let {
            it.setSingleClickListener {
                dismiss()
            }
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_submit)?.let {
            it.setSingleClickListener {
                val account =
                    requireView().findViewById<AutoCompleteTextView>(R.id.et_whatsapp_account)?.text.toString().trim()
                // The length count includes the leading "+". For example, "+123456789" is 10
                // characters and passes this check.
                if (account.length > 9) {
                    account.let {
                        // The token is passed to the validator as well as used below as the key
                        // for the country prefix.
                        if (!PhoneValidator.isValid(it, CommonConfig.getInstance().token)) {
                            ToastUtil.showShort("The phone number format is incorrect, please check and enter")
                            return@setSingleClickListener
                        }
                    }
                    // The error label is hidden only once the number passes both checks. Then the
                    // number is bound and the dialog closes.
                    requireView().findViewById<TextView>(R.id.phone_error)?.apply {
                        visibility = View.GONE
                    }
                    ApiService.bindPhone(account)
                    dismiss()
                } else {
                    // Numbers of 9 characters or fewer show the inline error and keep the dialog
                    // open.
                    requireView().findViewById<TextView>(R.id.phone_error)?.apply {
                        visibility = View.VISIBLE
                    }
                }
            }
        }
        phoneMessage?.let {
            if (!it.isNullOrBlank()) {
                requireView().findViewById<TextView>(R.id.tv_content)?.apply {
                    text = phoneMessage
                }
            }
        }
        // The uppercased token is the key looked up in getPageParams() below.
        val country = CommonConfig.getInstance().token.uppercase(Locale.getDefault())
        requireView().findViewById<AutoCompleteTextView>(R.id.et_whatsapp_account)?.let {
            // The key listener accepts digits only. The leading "+" is only ever added by the
            // setText calls in this method.
            it.keyListener = DigitsKeyListener.getInstance("1234567890")
        }
        // The TreeSet removes duplicate history entries and sorts them before they reach the
        // dropdown.
        val countrycodes = ArrayList(
            TreeSet(CommonConfig.getInstance().getHistoryIds())
        )
        val adapter = ArrayAdapter(
            App2.AppContext.getContext(),
            R.layout.item_whatsapp_country_code,
            countrycodes
        )

        requireView().findViewById<AutoCompleteTextView>(R.id.et_whatsapp_account)?.apply {
            setAdapter(adapter)
        }

        requireView().findViewById<AutoCompleteTextView>(R.id.et_whatsapp_account)?.apply {
            addTextChangedListener(object : android.text.TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(editable: android.text.Editable?) {
                    // setText here runs this watcher again. The new text "+" is neither blank nor
                    // missing "+", so the second call changes nothing and the recursion stops.
                    if (editable.toString().isBlank()) {
                        requireView().findViewById<AutoCompleteTextView>(R.id.et_whatsapp_account)?.apply {
                                setText("+")
                            }
                        requireView().findViewById<AutoCompleteTextView>(R.id.et_whatsapp_account)?.apply {
                            // Places the cursor after the "+".
                            setSelection(1)
                        }
                        return
                    }

                    // For example, typing "44" into an empty field becomes "+44". The cursor then
                    // goes to the end, after the typed digits.
                    if (!editable!!.contains("+")) {
                        requireView().findViewById<AutoCompleteTextView>(R.id.et_whatsapp_account)?.apply {
                            setText("+$editable")
                        }
                        requireView().findViewById<AutoCompleteTextView>(R.id.et_whatsapp_account)?.apply {
                            setSelection(text.length)
                        }
                    }
                }
            })
        }

        // The watcher is already attached, so these setText calls go through it. A stored number
        // without "+" gets one prefixed, and a blank value becomes "+".
        if (CommonConfig.getInstance().pageParams.containsKey(country)) {
            // A phone passed in as an argument takes priority over the country's prefix.
            if (!phoneNumber.isNullOrEmpty()) {
                requireView().findViewById<AutoCompleteTextView>(R.id.et_whatsapp_account)?.apply {
                    setText(phoneNumber)
                }
            } else {
                requireView().findViewById<AutoCompleteTextView>(R.id.et_whatsapp_account)?.apply {
                    setText(CommonConfig.getInstance().pageParams[country])
                }
            }

            requireView().findViewById<AutoCompleteTextView>(R.id.et_whatsapp_account)?.apply {
                // Puts the cursor at the end of the prefilled text.
                setSelection(requireView().findViewById<AutoCompleteTextView>(R.id.et_whatsapp_account)?.text?.length ?: 0)
            }
        } else {
            requireView().findViewById<AutoCompleteTextView>(R.id.et_whatsapp_account)?.apply {
                setText("+")
            }
            requireView().findViewById<AutoCompleteTextView>(R.id.et_whatsapp_account)?.apply {
                setSelection(1)
            }
        }

        requireView().findViewById<AutoCompleteTextView>(R.id.et_whatsapp_account)?.apply {
            setOnEditorActionListener { _, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE ||
                    (event != null && KeyEvent.KEYCODE_ENTER == event.keyCode && KeyEvent.ACTION_DOWN == event.action)
                ) {
                    // 当输入完成时执行操作
                    KeyboardUtils.hideKeyboard(requireView().findViewById<AutoCompleteTextView>(R.id.et_whatsapp_account))
                }
                // Returning false lets the default editor action still run after the keyboard is
                // hidden.
                false
            }
        }

    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Hides the keyboard whichever button or path closed the dialog.
        KeyboardUtils.hideKeyboard(requireView().findViewById<AutoCompleteTextView>(R.id.et_whatsapp_account))
    }

    override fun getDimAmount(): Float = 0.8f

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
