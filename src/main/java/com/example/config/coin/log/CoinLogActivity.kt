/*
 * Starts one request for the coin log in onCreate, runs it on the io scheduler and handles the
 * result on the main thread, where the records go into a list of two-line rows. The empty tip
 * shows when the server returns no records or the request fails. The request's Disposable is kept
 * so onDestroy can cancel it.
 */
package com.example.config.coin.log

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.config.ApiService
import com.example.config.Logger
import com.example.config.R
import com.example.config.TimeUtils
import com.example.config.base.BaseActivity
import com.example.config.model.CoinRecord
import com.example.config.setSingleClickListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/** The user's coin records from the server: coins gained or spent, why and when. */
class CoinLogActivity : BaseActivity() {

    /**
     * The one running request; held only so onDestroy can dispose it.
     */
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coin_log)
        findViewById<ImageView>(R.id.iv_back).setSingleClickListener { finish() }
        val list = findViewById<RecyclerView>(R.id.list)
        list.layoutManager = LinearLayoutManager(this)
        // The request starts after setContentView, so the list and the tip exist when the result
        // arrives; each new creation of the screen asks again.
        disposable = ApiService.getApi().getCoinLog()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                val records = response.data.orEmpty()
                list.adapter = RecordAdapter(records)
                findViewById<TextView>(R.id.emtip_data_tips).visibility = if (records.isEmpty()) View.VISIBLE else View.GONE
            }, { e ->
                Logger.error("CoinLogActivity", "coin log failed", e)
                // On failure no adapter is set, so the list stays blank and only the tip shows.
                findViewById<TextView>(R.id.emtip_data_tips).visibility = View.VISIBLE
            })
    }

    override fun onDestroy() {
        // Disposing stops a late result from touching the views of a destroyed screen.
        disposable?.dispose()
        super.onDestroy()
    }

    /**
     * Binds a fixed list; it is replaced as a whole, never updated in place.
     */
    private class RecordAdapter(private val records: List<CoinRecord>) : RecyclerView.Adapter<RecordAdapter.Holder>() {
        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * text1 and text2 are the two text views of the platform's simple_list_item_2 layout.
             */
            val coins: TextView = view.findViewById(android.R.id.text1)
            val detail: TextView = view.findViewById(android.R.id.text2)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false))

        override fun getItemCount() = records.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val record = records[position]
            // Gains get a plus sign, while spending and zero show as they are: 50 shows "+50", -30
            // shows "-30" and 0 shows "0".
            holder.coins.text = if (record.coins > 0) "+${record.coins}" else record.coins.toString()
            // A null reason becomes empty, so the row holds just the two spaces and the time.
            holder.detail.text = "${record.reason.orEmpty()}  ${TimeUtils.formatDateTime(record.time)}"
        }
    }
}
