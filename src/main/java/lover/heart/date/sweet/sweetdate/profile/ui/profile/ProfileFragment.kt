/*
 * Shows the user's header and a list of rows leading to the user's own screens on the home Profile
 * tab. The rows are built once from CommonConfig flags. The name and avatar come from the profile
 * request, while coins and VIP come from the user-state request, which writes into CommonConfig
 * before the header and the coin row read those values back. Both requests run on every resume,
 * after the personal info sheet closes and after a coin purchase, and they are cleared with the
 * view.
 */
package lover.heart.date.sweet.sweetdate.profile.ui.profile

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.ApiService
import com.example.config.BusAction
import com.example.config.CommonConfig
import com.example.config.ImageLoader
import com.example.config.Logger
import com.example.config.ViewUtils
import com.example.config.base.fragment.BaseFragment
import com.example.config.coin.AddActivity
import com.example.config.setSingleClickListener
import com.example.config.signin.SignInDialog
import com.example.other.relation.RelationListActivity
import com.example.config.view.BottomPopup
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.umeet.social.live.chat.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import lover.heart.date.sweet.sweetdate.login.LoginActivity
import lover.heart.date.sweet.sweetdate.profile.entity.ProfileItemBean
import lover.heart.date.sweet.sweetdate.profile.userinfo.PersonalInfoSheet
import lover.heart.date.sweet.sweetdate.view.showRateUs
import java.text.DateFormat
import java.util.Date

/**
 * The home "Profile" tab: the user's name, avatar, coins and VIP state from the server, and a row
 * for each screen of the user's own: coin store, check-in, login, rate-us and personal info.
 */
class ProfileFragment : BaseFragment() {
    /**
     * Holds the two requests of each loadUser call; clear disposes them but leaves the container
     * usable for the next view.
     */
    private val requests = CompositeDisposable()
    private val adapter = RowAdapter()
    /**
     * The coin sheet built most recently, if any; it is dismissed after a purchase and when the
     * view is destroyed.
     */
    private var buyPopup: BottomPopup? = null

    override fun getLayoutRes(): Int = R.layout.fragment_profile

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // the header follows the server again once the personal info sheet has saved and closed
        childFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
                // Only direct children count here, because of the false flag, and that is where
                // showPersonalInfo puts the sheet. Other child fragments, such as the check-in
                // dialog, leave the header alone.
                if (f is PersonalInfoSheet) loadUser()
            }
        }, false)
    }

    override fun initViews() {
        val list = requireView().findViewById<RecyclerView>(R.id.profile_list)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        adapter.setOnItemClickListener { _, _, position -> adapter.data.getOrNull(position)?.let { open(it) } }
        requireView().findViewById<TextView>(R.id.profile_recharge).setSingleClickListener { showCoinBuyDialog() }
        // The set of rows is fixed for the life of the view: the check-in and login rows appear
        // only if their flags were on at this point. After that, only the coin row's text changes.
        adapter.setList(rows())
    }

    /** Each time the tab shows (again), e.g. after a login or a name change elsewhere. */
    override fun onResume() {
        super.onResume()
        loadUser()
    }

    private fun rows(): List<ProfileItemBean> {
        val rows = ArrayList<ProfileItemBean>()
        // The coin row's text is the cached balance; showCoinsAndVip swaps in a new row whenever
        // the balance is read again.
        rows.add(ProfileItemBean(ProfileItemBean.GOLD, R.drawable.profile_row_gold, "Coin store", "${CommonConfig.instance.quotaUsed}"))
        if (CommonConfig.instance.checkInEnabled) {
            rows.add(ProfileItemBean(ProfileItemBean.SIGN_IN, R.drawable.profile_row_sign, "Daily check-in", ""))
        }
        if (CommonConfig.instance.configData?.showLoginBtn == true) {
            rows.add(ProfileItemBean(ProfileItemBean.LOGIN_IN, R.drawable.profile_row_login, "Log in", ""))
        }
        rows.add(ProfileItemBean(ProfileItemBean.LIKE, R.drawable.profile_row_like, "Likes", ""))
        rows.add(ProfileItemBean(ProfileItemBean.FEEDBACK, R.drawable.profile_row_feedback, "Rate us", ""))
        rows.add(ProfileItemBean(ProfileItemBean.SETTING, R.drawable.profile_row_setting, "Personal info", ""))
        return rows
    }

    private fun open(row: ProfileItemBean) {
        val activity = activity ?: return
        when (row.type) {
            ProfileItemBean.GOLD -> startActivity(Intent(activity, AddActivity::class.java))
            ProfileItemBean.SIGN_IN -> SignInDialog.create().show(childFragmentManager, "SignInDialog")
            ProfileItemBean.LOGIN_IN -> startActivity(Intent(activity, LoginActivity::class.java))
            ProfileItemBean.LIKE -> startActivity(Intent(activity, RelationListActivity::class.java))
            ProfileItemBean.FEEDBACK -> activity.showRateUs()
            // This uses the same path as the bus event, so the row cannot open a second sheet
            // either.
            ProfileItemBean.SETTING -> showPersonalInfo("")
        }
    }

    /** The user's profile and coins/VIP from the server, shown in the header. */
    private fun loadUser() {
        requests.add(ApiService.getApi().getProfile()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                val profile = response.data
                // Replies that arrive after the view is gone are dropped. A blank or missing
                // nickname shows the guest text instead.
                val root = view ?: return@subscribe
                root.findViewById<TextView>(R.id.profile_name).text =
                    profile?.nickname?.takeIf { it.isNotBlank() } ?: getString(R.string.profile_guest)
                ImageLoader.with(root.context).load(profile?.avatar).placeholder(R.drawable.default_icon_round)
                    .error(R.drawable.default_icon_round).into(root.findViewById<ImageView>(R.id.profile_avatar))
            }, { Logger.error(TAG, "profile failed", it) }))
        requests.add(ApiService.getApi().getUserState()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                response.data?.let { CommonConfig.instance.applyUserState(it) }
                // showCoinsAndVip reads the coins and VIP state from CommonConfig, which
                // applyUserState has just updated, not from the reply.
                showCoinsAndVip()
            }, { Logger.error(TAG, "user state failed", it) }))
        // Shows the cached values at once so the header is filled before the reply arrives; the
        // reply then shows them a second time.
        showCoinsAndVip()
    }

    private fun showCoinsAndVip() {
        val root = view ?: return
        val config = CommonConfig.instance
        root.findViewById<TextView>(R.id.profile_coins).text = getString(R.string.profile_coins, config.quotaUsed)
        root.findViewById<TextView>(R.id.profile_vip).text = if (config.isVipActive()) {
            // Date takes vipEndTime as epoch milliseconds, and the result is printed in the
            // device's default date style.
            getString(R.string.profile_vip_until, DateFormat.getDateInstance().format(Date(config.vipEndTime)))
        } else {
            getString(R.string.profile_not_vip)
        }
        // Rebuilds the coin row with the same icon and title and the new balance. indexOfFirst
        // gives -1 while the list holds no coin row, and in that case nothing changes.
        adapter.data.indexOfFirst { it.type == ProfileItemBean.GOLD }.takeIf { it >= 0 }?.let {
            adapter.setData(it, ProfileItemBean(ProfileItemBean.GOLD, R.drawable.profile_row_gold, "Coin store", "${config.quotaUsed}"))
        }
    }

    /** The coin sheet for video calls; a purchase comes back through [handleVideoCallPurchased]. */
    private fun showCoinBuyDialog() {
        val activity = activity ?: return
        // The sheet reaches back to this fragment through VideoCallPopupDismissListener and
        // VideoCallBuyCallback, which both take the fragment as their argument; enoughClick only
        // closes the sheet.
        buyPopup = ViewUtils.createCoinBuyDialog(
            activity, "profile", 1, 0, "",
            object : ViewUtils.ClickCallBack {
                override fun enoughClick(skuJson: Int) {
                    buyPopup?.dismiss()
                }
            },
            VideoCallPopupDismissListener(this), VideoCallBuyCallback(this),
            "Buy Coins Now", "Buy Coins Now", "Buy Coins Now", "Buy Coins Now", "", "", "", "Buy Coins Now", -1
        )
        // The sheet is anchored to the bottom of the fragment's root view, so it needs the view to
        // exist.
        buyPopup?.show(requireView(), Gravity.BOTTOM, 0, 0)
    }

    /** A purchase in the coin sheet went through: the balance and VIP state are read again. */
    fun handleVideoCallPurchased() {
        buyPopup?.dismiss()
        // The balance shown comes from CommonConfig, so it changes only after the user-state reply
        // has been applied.
        loadUser()
    }

    fun onPopupDismissed() {
        // Drops the reference, so the later dismiss calls in handleVideoCallPurchased and
        // onDestroyView find nothing to close.
        buyPopup = null
    }

    /** The pay screens ask for the personal info once a purchase is done (and the coin store on cancel). */
    @Subscribe(tags = [Tag(BusAction.TO_PERSONAL_INFO)], thread = EventThread.MAIN_THREAD)
    fun showPersonalInfo(ignored: String) {
        // The tag check stops a repeated event or a second tap from stacking sheets. The isAdded
        // check keeps childFragmentManager from being used once the fragment is detached.
        if (!isAdded || childFragmentManager.findFragmentByTag(INFO_TAG) != null) return
        PersonalInfoSheet.newInstance().show(childFragmentManager, INFO_TAG)
    }

    override fun onDestroyView() {
        // Requests are disposed before the view goes, so no reply arrives for this view; an open
        // coin sheet is closed along with it.
        requests.clear()
        buyPopup?.dismiss()
        super.onDestroyView()
    }

    private class RowAdapter : BaseQuickAdapter<ProfileItemBean, BaseViewHolder>(R.layout.item_profile) {
        override fun convert(holder: BaseViewHolder, item: ProfileItemBean) {
            // Each row shows its icon, title and desc text; the coin row's desc is the balance,
            // and the other rows' desc is empty.
            holder.setImageResource(R.id.profile_item_icon, item.icon)
            holder.setText(R.id.profile_item_title, item.title)
            holder.setText(R.id.profile_item_desc, item.desc)
        }
    }

    companion object {
        private const val TAG = "ProfileFragment"
        private const val INFO_TAG = "PersonalInfoSheet"

        fun newInstance(): Fragment = ProfileFragment()
    }
}
