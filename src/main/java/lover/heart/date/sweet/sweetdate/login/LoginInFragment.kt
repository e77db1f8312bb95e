/*
 * Runs the phone-and-password login screen, with everything wired in initViews. That covers the
 * sign-up link, the login button that validates input and calls ApiService.login, and the phone
 * field. The field has a digits-only key listener, a sorted history dropdown, a watcher that keeps
 * a leading "+", and a prefill from CommonConfig.pageParams. A response with code 0 and a udid
 * saves the phone and udid. It then either finishes the host activity or, when that udid differs
 * from DeviceId.deviceId, clears the saved login state and shows TipDialog. onDestroy clears
 * DisposableHub.
 */
package lover.heart.date.sweet.sweetdate.login

import android.text.Editable
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.navigation.Navigation
import com.example.config.CommonConfig
import com.example.config.App2
import com.example.config.KeyboardUtils
import com.example.config.PhoneValidator
import com.example.config.setSingleClickListener
import com.example.config.SpUtils
import com.example.config.ToastUtil
import com.example.config.DeviceId
import com.example.config.base.fragment.BaseFragment
import com.example.config.config.AppConfigKeys
import com.example.config.model.LoginModel
import com.example.config.ApiService
import com.example.config.net.DisposableHub
import com.example.config.net.SingleCallbackObserver
import java.util.Locale
import java.util.TreeSet
import lover.heart.date.sweet.sweetdate.R

class LoginInFragment: BaseFragment() {

    override fun initViews() {
        view?.findViewById<TextView>(R.id.sign_up)?.apply {
            this?.setSingleClickListener  {
                val controller = Navigation.findNavController(it)
                // Hides the keyboard before navigating so it is not left open over the sign-up
                // destination.
                KeyboardUtils.hideKeyboard(requireView().findViewById<AutoCompleteTextView>(R.id.et_account))
                controller.navigate(com.umeet.social.live.chat.R.id.action_login_to_sign_up)
            }
        }

        view?.findViewById<TextView>(R.id.login)?.apply {
            this?.setSingleClickListener  {
                // The phone text includes the "+" the watcher inserts, so phone.length counts it:
                // "+12345678" is nine characters and passes the length check with eight digits.
                var phone = view?.findViewById<AutoCompleteTextView>(R.id.et_account)?.text.toString().trim()
                var password = view?.findViewById<EditText>(R.id.et_password)?.text.toString().trim()
                // Checks run in order and stop at the first failure: empty fields, phone length,
                // password length, then PhoneValidator with the CommonConfig token.
                if (phone.isEmpty() || password.isEmpty()) {
                    ToastUtil.showShort("Please fill in the phone and password")
                    return@setSingleClickListener
                }
                if (phone.length < 9) {
                    ToastUtil.showShort("Phone number needs at least nine digits")
                    return@setSingleClickListener
                }
                if (password.length < 6) {
                    ToastUtil.showShort("Password needs at least six digits")
                    return@setSingleClickListener
                }
                if (!PhoneValidator.isValid(phone,CommonConfig.instance.token)){
                    ToastUtil.showShort("The phone number format is incorrect, please check and enter")
                    return@setSingleClickListener
                }

                // The stored token is read with an empty default and sent along with the
                // credentials; the result is handled only through setOnSuccess.
                ApiService.login(phone,password ,  SpUtils.getInstances().getString(AppConfigKeys.ApiConfig.getTokenKey(),"").toString(),true, SingleCallbackObserver<LoginModel>().apply {
                    setOnSuccess {
                        // A non-zero code toasts the server's desc; code 0 with a null udid does
                        // nothing visible.
                        if (it?.code == 0) {
                            if (it?.udid != null) {
                                // The phone and user id are saved before the device check, so both
                                // are kept whichever branch follows.
                                SpUtils.getInstances().putString2(AppConfigKeys.ApiConfig.getPhoneKey(),phone)
                                AppConfigKeys.ConfigInstance.save(
                                    AppConfigKeys.ConfigKeyType.CONFIG_USER_ID,
                                    it?.udid.toString())

                                // 校验本设备生成的id 和服务器的是否一致 如果不一致 弹出提示框

                                if (it?.udid.toString() != DeviceId.deviceId){
                                    // On a mismatch the login-state key is blanked, and the dialog
                                    // is shown on the top activity only if that activity is a
                                    // FragmentActivity.
                                    SpUtils.getInstances().putString2(AppConfigKeys.ApiConfig.getLoginStateKey(),"")
                                    val activity = App2.AppContext.getTopActivity() as? FragmentActivity
                                    activity?.let {
                                        TipDialog().showDialog(activity.supportFragmentManager)
                                    }

                                }else{
                                    ToastUtil.showShort(it?.desc.toString())
                                    // Matching ids finish the fragment's host activity, ending the
                                    // login flow.
                                    activity?.finish()
                                }


                            }


                        }else{
                            ToastUtil.showShort(it?.desc.toString())
                        }

                    }
                })

            }
        }

        // The uppercased token is the key for a prefilled phone in pageParams below.
        var id= CommonConfig.instance.token.uppercase(Locale.getDefault())
        view?.findViewById<AutoCompleteTextView>(R.id.et_account)?.keyListener = DigitsKeyListener.getInstance("1234567890")
        // Passing the history through a TreeSet removes duplicates and sorts the suggestions
        // before they reach the adapter.
        val adapter = ArrayAdapter<String>(App2.AppContext.getContext()!!, com.umeet.social.live.chat.R.layout.item_whatsapp_country_code, ArrayList<String>(TreeSet<String>(
            CommonConfig.instance.getHistoryIds())))
        view?.findViewById<AutoCompleteTextView>(R.id.et_account)?.setAdapter(adapter)

        // The watcher is added before the prefill below, so a stored number without "+" gets one
        // prepended when it is set.
        view?.findViewById<AutoCompleteTextView>(R.id.et_account)?.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                if (p0 != null){
                    val no_history_1_layout = view?.findViewById<TextView>(R.id.phone_number_tips)
                    // Tips stay visible up to four characters; "+1234", at five, hides them.
                    if (p0.length > 4) {
                        no_history_1_layout?.visibility = View.GONE
                    } else {
                        no_history_1_layout?.visibility = View.VISIBLE
                    }
                }

                // setText re-enters this watcher, but the new text contains "+", so the second
                // pass changes nothing and the loop ends. Typing "5" into an empty field yields
                // "+5" with the cursor at the end of the text.
                if (p0.toString().isBlank()){
                    view?.findViewById<AutoCompleteTextView>(R.id.et_account)?.setText("+")
                    view?.findViewById<AutoCompleteTextView>(R.id.et_account)?.setSelection(1)
                }else{
                if (!p0!!.contains("+")) {
                    view?.findViewById<AutoCompleteTextView>(R.id.et_account)?.setText("+" + p0)
                    view?.findViewById<AutoCompleteTextView>(R.id.et_account)?.let { it.setSelection(it.text.length) }
                }}
            }

        })

        // Prefills a saved value for this token with the cursor at the end; otherwise the field
        // starts with a lone "+" and the cursor after it.
        if (CommonConfig.instance.pageParams.containsKey(id)){
            view?.findViewById<AutoCompleteTextView>(R.id.et_account)?.setText(CommonConfig.instance.pageParams[id] as CharSequence?)
            view?.findViewById<AutoCompleteTextView>(R.id.et_account)?.setSelection(requireView().findViewById<AutoCompleteTextView>(R.id.et_account)!!.text.length)
        }else{
            view?.findViewById<AutoCompleteTextView>(R.id.et_account)?.setText("+")
            view?.findViewById<AutoCompleteTextView>(R.id.et_account)?.setSelection( 1)
        }

        requireView().findViewById<AutoCompleteTextView>(R.id.et_account).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Send, Done, or an Enter key-down only hide the keyboard.
                if (actionId == EditorInfo.IME_ACTION_SEND || 
                    actionId == EditorInfo.IME_ACTION_DONE || 
                    (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)) {
                    KeyboardUtils.hideKeyboard(this@LoginInFragment.requireView().findViewById<AutoCompleteTextView>(R.id.et_account))
                }
                // Returning false leaves the editor action unconsumed, so the default IME handling
                // still runs.
                return false
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        DisposableHub.clear()

    }

    override fun getLayoutRes(): Int = com.umeet.social.live.chat.R.layout.fragment_login_in_layout
}
