/*
 * Popular tab of the recommend pages: reports POPULAR as its fragment type and page name, and
 * ignores its arguments. On an "UPDATE_TASK" bus event it hides the charge tip and redraws all
 * rows; newInstance attaches an empty Bundle.
 */
package lover.heart.date.sweet.sweetdate.meet.recommend

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import lover.heart.date.sweet.sweetdate.R

class PopularRecommendFragment : RecommendBaseFragment() {

    override fun getFragmentType(): FragmentType = FragmentType.POPULAR

    override fun handleArguments(arg: Bundle?) {

    }

    /**
     * Delivered on the main thread because it changes views; when there is no view, the tip lookup
     * is skipped but the adapter is still notified.
     */
    @Subscribe(tags = [Tag("UPDATE_TASK")], thread = EventThread.MAIN_THREAD)
    fun hasLockVip(msg: String) {
        view?.findViewById<AppCompatTextView>(R.id.tv_charge_tip)?.visibility = View.GONE
        adapter.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getPageName(): String {
        return PageType.POPULAR.PAGE
    }

    companion object Factory {
        fun newInstance(): PopularRecommendFragment {
            val instance = PopularRecommendFragment()
            instance.arguments = Bundle()
            return instance
        }
    }
}
