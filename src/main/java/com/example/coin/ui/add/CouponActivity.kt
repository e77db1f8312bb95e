package com.example.coin.ui.add

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.base.BaseActivity
import com.example.config.dialog.coupon.CouponAdapter
import com.example.config.setSingleClickListener
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread

/** The user's coupons, as the server last told them; refreshed when they change. */
class CouponActivity : BaseActivity() {

    private val adapter = CouponAdapter(R.layout.item_coupon_dialog_layout, null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon)
        findViewById<ImageView>(R.id.iv_back).setSingleClickListener { finish() }
        val list = findViewById<RecyclerView>(R.id.list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        showCoupons()
        CommonConfig.instance.startup()
    }

    private fun showCoupons() {
        // Outside the pay screen no price is chosen, so every coupon is shown as one that can be used.
        adapter.setList(CommonConfig.instance.coupons.map { it.copy(available = true) })
        findViewById<TextView>(R.id.emtip_data_tips).visibility =
            if (adapter.data.isEmpty()) View.VISIBLE else View.GONE
    }

    @Subscribe(tags = [Tag("UPDATE_COUPON_COUNT")], thread = EventThread.MAIN_THREAD)
    fun onCouponsChanged(count: String) {
        showCoupons()
    }
}
