package com.example.other.chat.tab

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.example.config.CommonConfig
import com.example.config.StatusBarUtils
import com.example.config.base.fragment.BaseViewPagerFragment
import com.example.config.coin.AddActivity
import com.example.config.config.PageSourceKeys
import com.example.config.log.umeng.log.EventLogger
import com.example.config.log.umeng.log.LogKeys
import com.example.config.setSingleClickListener
import com.example.other.R
import com.example.other.chat.TabPagerAdapter
import com.example.other.chatlist.ChatListFragment
import com.example.other.ilike.IlikeFragment
import com.example.other.likeme.LikeMeFragment
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import org.json.JSONException
import org.json.JSONObject

class ChatTabFragment : BaseViewPagerFragment() {
    private var viewPager: ViewPager? = null
    private val fragments = ArrayList<Fragment>()

    init {
        pageName = "chat_tab_list"
    }

    private fun logPageSwitch(index: Int) {
        val jsonObject = JSONObject()
        try {
            if (index != 0) {
                jsonObject.put("page_url", "LikeMe")
                jsonObject.put("page_url_parameter", "title=message")
                EventLogger.instance.trackPageShow(jsonObject)
            } else {
                jsonObject.put("page_url", "Message")
                jsonObject.put("page_url_parameter", "title=LikeMe")
                EventLogger.instance.trackPageShow(jsonObject)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    // Shows the page at the given index and highlights its tab title and indicator line
    private fun updateTabs(position: Int) {
        when (position) {
            0 -> {
                viewPager?.setCurrentItem(0)
                view?.findViewById<TextView>(R.id.msg_tip)?.setTextSize(24.0f)
                view?.findViewById<TextView>(R.id.likeme_tip)?.setTextSize(19.0f)
                view?.findViewById<TextView>(R.id.ilike_tip)?.setTextSize(19.0f)
                view?.findViewById<TextView>(R.id.msg_tip)?.isSelected = true
                view?.findViewById<TextView>(R.id.likeme_tip)?.isSelected = false
                view?.findViewById<TextView>(R.id.ilike_tip)?.isSelected = false
                view?.findViewById<View>(R.id.message_line)?.visibility = View.VISIBLE
                view?.findViewById<View>(R.id.likeme_line)?.visibility = View.GONE
                view?.findViewById<View>(R.id.ilike_line)?.visibility = View.GONE
            }
            1 -> {
                viewPager?.setCurrentItem(1)
                view?.findViewById<TextView>(R.id.msg_tip)?.setTextSize(19.0f)
                view?.findViewById<TextView>(R.id.ilike_tip)?.setTextSize(19.0f)
                view?.findViewById<TextView>(R.id.likeme_tip)?.setTextSize(24.0f)
                view?.findViewById<TextView>(R.id.msg_tip)?.isSelected = false
                view?.findViewById<TextView>(R.id.likeme_tip)?.isSelected = true
                view?.findViewById<TextView>(R.id.ilike_tip)?.isSelected = false
                view?.findViewById<View>(R.id.message_line)?.visibility = View.GONE
                view?.findViewById<View>(R.id.likeme_line)?.visibility = View.VISIBLE
                view?.findViewById<View>(R.id.ilike_line)?.visibility = View.GONE
            }
            2 -> {
                viewPager?.setCurrentItem(2)
                view?.findViewById<TextView>(R.id.msg_tip)?.setTextSize(19.0f)
                view?.findViewById<TextView>(R.id.likeme_tip)?.setTextSize(19.0f)
                view?.findViewById<TextView>(R.id.ilike_tip)?.setTextSize(24.0f)
                view?.findViewById<TextView>(R.id.msg_tip)?.isSelected = false
                view?.findViewById<TextView>(R.id.likeme_tip)?.isSelected = false
                view?.findViewById<TextView>(R.id.ilike_tip)?.isSelected = true
                view?.findViewById<View>(R.id.message_line)?.visibility = View.GONE
                view?.findViewById<View>(R.id.likeme_line)?.visibility = View.GONE
                view?.findViewById<View>(R.id.ilike_line)?.visibility = View.VISIBLE
                RxBus.get().post("REFRESH_SGDSGSD", "sfsf")
            }
        }
    }

    private fun setupViewPager() {
        val adapter = TabPagerAdapter(childFragmentManager, fragments)
        viewPager?.offscreenPageLimit = 2
        viewPager?.adapter = adapter
        view?.findViewById<ConstraintLayout>(R.id.message)?.let {
            it.setSingleClickListener {
                updateTabs(0)
                val attr = JSONObject()
                try {
                    attr.put(LogKeys.clickElement, "TAB")
                    attr.put(LogKeys.clickAction, "REDIRECT")
                    attr.put(LogKeys.clickName, "message")
                    EventLogger.instance.trackClick(attr)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
        view?.findViewById<ConstraintLayout>(R.id.likeme)?.let {
            it.setSingleClickListener {
                updateTabs(1)
                val attr = JSONObject()
                try {
                    attr.put(LogKeys.clickElement, "TAB")
                    attr.put(LogKeys.clickAction, "REDIRECT")
                    attr.put(LogKeys.clickName, "like_me")
                    EventLogger.instance.trackClick(attr)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
        view?.findViewById<ConstraintLayout>(R.id.ilke)?.let {
            it.setSingleClickListener {
                updateTabs(2)
                val attr = JSONObject()
                try {
                    attr.put(LogKeys.clickElement, "TAB")
                    attr.put(LogKeys.clickAction, "REDIRECT")
                    attr.put(LogKeys.clickName, "i_like")
                    EventLogger.instance.trackClick(attr)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageSelected(position: Int) {
                updateTabs(position)
                logPageSwitch(position)
            }
        })
    }

    private fun setupViews() {
        if (rootView != null) {
            viewPager = rootView!!.findViewById(R.id.viewpager)
            if (fragments.size == 0) {
                fragments.add(
                    ChatListFragment.newInstance(
                        1,
                        PageSourceKeys.home
                    )
                )
                fragments.add(LikeMeFragment.newInstance(null))
                fragments.add(IlikeFragment.newInstance(null))
                CommonConfig.getInstance().loadLikeMeList()
            }
            setupViewPager()
        }
        requireView().findViewById<LinearLayout>(
            R.id.coin_layout
        ).setSingleClickListener {
            startActivity(Intent(context, AddActivity::class.java))
        }
    }

    override fun onFirstVisible() {
        super.onFirstVisible()
    }

    override fun onFragmentVisibleChange(isVisible: Boolean) {
        super.onFragmentVisibleChange(isVisible)
        view?.findViewById<TextView>(R.id.coin_num)?.let {
            it.text = "" + CommonConfig.getInstance().quotaUsed
        }
        if (isVisible) {
            rootView?.post {
                updateCoin("")
            }
        }
        when (viewPager?.currentItem) {
            0 -> {
                (fragments[0] as ChatListFragment).setUserVisibleHint(isVisible)
            }
            1 -> {
                (fragments[1] as LikeMeFragment).setUserVisibleHint(isVisible)
            }
            2 -> {
                (fragments[2] as IlikeFragment).setUserVisibleHint(isVisible)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.let {
            StatusBarUtils.applyStatusBarStyle(it, requireView().findViewById(R.id.bar))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.arguments?.getInt("column-count")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_chat_tab, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        setupViews()
    }

    @Subscribe(
        thread = EventThread.MAIN_THREAD, tags = [Tag("SHOW_MSG_LIST_IN_MSG")]
    )
    fun showLikeMe(i: String) {
        viewPager?.setCurrentItem(1)
    }

    @Subscribe(
        thread = EventThread.MAIN_THREAD, tags = [Tag("SHOW_MSG_LIST")]
    )
    fun switchTab(i: String) {
        when (i) {
            "msg" -> {
                updateTabs(0)
            }
            "msg_ilke" -> {
                updateTabs(2)
            }
            "msg_list" -> {
                updateTabs(0)
            }
            "msg_lkme" -> {
                updateTabs(1)
            }
            else -> {
                updateTabs(0)
            }
        }
    }

    @Subscribe(
        thread = EventThread.MAIN_THREAD, tags = [Tag("UPDATE_TASK")]
    )
    fun updateCoin(i: String) {
        view?.findViewById<TextView>(R.id.coin_num)?.let {
            it.text = "" + CommonConfig.getInstance().quotaUsed
        }
    }

    @Subscribe(
        thread = EventThread.MAIN_THREAD, tags = [Tag("UPDATE_LKME_UNREAD")]
    )
    fun updateUnread(i: String) {
        if (i.isEmpty()) {
            requireView().findViewById<TextView>(R.id.unread_num).visibility = View.GONE
            return
        }
        val txt = i.toInt()
        if (txt > 0) {
            CommonConfig.getInstance().unreadCount = txt
            if (CommonConfig.getInstance().isVipActive()) {
                requireView().findViewById<TextView>(R.id.unread_num).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.unread_num).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.unread_num).text = i
            }
        } else {
            CommonConfig.getInstance().unreadCount = 0
            requireView().findViewById<TextView>(R.id.unread_num).visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(columnCount: Int): ChatTabFragment {
            val fragment = ChatTabFragment()
            val args = Bundle()
            args.putInt("column-count", columnCount)
            fragment.arguments = args
            return fragment
        }
    }
}
