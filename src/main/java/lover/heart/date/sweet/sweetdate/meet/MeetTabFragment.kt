package lover.heart.date.sweet.sweetdate.meet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.example.config.base.fragment.BaseFragment
import lover.heart.date.sweet.sweetdate.R

/**
 * The home tab the server names "meetTab": the meet screen (RecommendTabFragment) in a holder of
 * its own, so the home pager can hold it beside the plain "meet" tab.
 */
class MeetTabFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return FrameLayout(inflater.context).apply { id = R.id.meet_tab_container }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (childFragmentManager.findFragmentById(R.id.meet_tab_container) == null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.meet_tab_container, RecommendTabFragment.newInstance())
                .commitNow()
        }
    }

    companion object {
        fun newInstance(): Fragment = MeetTabFragment()
    }
}
