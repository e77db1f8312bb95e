/*
 * Shows the hot recommendation list on top of RecommendBaseFragment, adding a banner and an
 * area-filter footer. After a refreshed load it puts one banner placeholder into the list adapter.
 * After a recommendation load with no data it attaches a footer whose click opens an area dialog,
 * and the dialog is filled from ApiService.fetchAreaList. An "AREA_CHOOSE_ITEM" bus event updates
 * the footer text and tells the presenter to refresh with that area. initRecyclerView must run
 * first, because it creates footerView and areaTextView.
 */
package lover.heart.date.sweet.sweetdate.meet.recommend

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.config.model.Girl
import com.example.config.ApiService
import com.example.config.setSingleClickListener
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.umeet.social.live.chat.R
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import ui.area.AreaListDialogFragment

class HotRecommendFragment : RecommendBaseFragment() {

    override fun getFragmentType(): FragmentType {
        return FragmentType.HOT
    }

    companion object {
        /**
         * Lives in the companion object, so every instance shares it; index 2 makes the banner the
         * third row when enough rows exist.
         */
        private var bannerPosition = 2

        fun newInstance(): HotRecommendFragment {
            return HotRecommendFragment().also { it.arguments = Bundle() }
        }
    }

    private var areaTextView: TextView? = null
    private var footerView: View? = null


    override fun handleArguments(bundle: Bundle?) {

    }


    /**
     * Only refresh == true inserts the banner; false or null skips it. The footer is then removed
     * in every case, so a footer left from an empty load goes away once more rows arrive.
     */
    override fun showMoreGirls(data: ArrayList<Girl>, refresh: Boolean?) {
        super.showMoreGirls(data, refresh)
        if (refresh == true) {
            view?.findViewById<RecyclerView?>(R.id.recommend_rv)?.adapter?.let {
                val adapter = (it as RecommendAdapter)
                insertBanner(adapter)
            }
        }
        adapter.removeAllFooterView()
    }

    override fun showRecommendGirls(data: ArrayList<Girl>) {
        super.showRecommendGirls(data)
        // An empty page attaches the area footer, if initRecyclerView has built it, and scrolls to
        // the end of the data so the footer comes into view.
        if (data.isEmpty()) {
            footerView?.let {
                adapter.setFooterView(it)
            }

            view?.findViewById<RecyclerView?>(R.id.recommend_rv)
                ?.scrollToPosition(adapter.data.size - 1)

        }
    }

    override fun initRecyclerView() {
        super.initRecyclerView()

        // With a null parent the inflater does not apply layout params from a parent to the root
        // view.
        footerView = LayoutInflater.from(context).inflate(
            R.layout.recommend_footer_view_layout,
            null
        )
        areaTextView = footerView?.findViewById(R.id.tv_choose_area)
        footerView?.let {

            it.setSingleClickListener {
                val areaListDialogFragment = AreaListDialogFragment.newInstance()
                // The dialog is shown first and gets its list later, when the request below
                // answers.
                areaListDialogFragment.show(childFragmentManager, "areaBottomDialogFragment")
                getAreaManaData(areaListDialogFragment)
            }


        }
    }

    /**
     * Only a non-empty area list reaches the dialog. Errors and empty results are ignored, so the
     * dialog keeps whatever it already showed.
     */
    private fun getAreaManaData(v: AreaListDialogFragment) {
        ApiService.fetchAreaList(object : Observer<List<String>> {
            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(dat: List<String>) {
                if (dat.isNotEmpty()) {
                    v.updateAreas(dat)
                }

            }

            override fun onError(e: Throwable) {

            }

            override fun onComplete() {

            }


        })
    }

    /**
     * RxBus calls this on the main thread for the "AREA_CHOOSE_ITEM" tag. The area is stored on
     * the presenter before onRefreshEnd is called.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("AREA_CHOOSE_ITEM")])
    fun areaRefresh(area: String) {
        areaTextView?.setText("Currently selected area:" + area)

        presenter.setArea(area)
        presenter.onRefreshEnd()
    }

    // Adds a single banner placeholder at bannerPosition, or at the end when the list is shorter.
    fun insertBanner(recommendAdapter: RecommendAdapter) {
        // Does nothing on an empty list or when any row is already marked isBanner, so repeated
        // refreshes never stack banners.
        if (recommendAdapter.data.isNotEmpty()) {
            var containsBannerData = false
            recommendAdapter.data.forEach {
                if (it.isBanner) {
                    containsBannerData = true
                }
            }
            if (containsBannerData) {
                return
            }
            // A placeholder row that is told apart from real rows only by its isBanner flag.
            val bannerGirl = Girl("", "")
            bannerGirl.isBanner = true


            // With 5 rows the banner goes in at index 2. With 2 rows, 2 <= 2 also gives index 2,
            // which is the end. With 1 row it takes the else branch and goes in at index 1.
            if (bannerPosition <= recommendAdapter.data.size) {
                recommendAdapter.addData(bannerPosition, bannerGirl)
            } else {
                recommendAdapter.addData(recommendAdapter.data.size, bannerGirl)
            }
        }
    }


    override fun getPageName(): String {
        return PageType.HOT.PAGE
    }


}
