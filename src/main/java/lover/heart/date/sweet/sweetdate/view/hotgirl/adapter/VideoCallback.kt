package lover.heart.date.sweet.sweetdate.view.hotgirl.adapter

import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.model.Girl
import com.example.config.view.RoundVideoView
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack

class VideoCallback(
    private val videoView: RoundVideoView,
    girl: Girl,
    private val icon: ImageView,
    holder: BaseViewHolder,
) :
    GSYSampleCallBack() {

    /**
     * After onAutoComplete, the player and the connect icon are hidden, so only the cover stays visible.
     */
    override fun onAutoComplete(url: String?, vararg objects: Any?) {
        super.onAutoComplete(url, *objects)
        videoView.visibility = View.GONE
        icon.visibility = View.GONE
    }

    override fun onStartPrepared(url: String?, vararg objects: Any?) {
        super.onStartPrepared(url, *objects)

    }

    /**
     * onPrepared hides only the icon and leaves the player visible.
     */
    override fun onPrepared(url: String?, vararg objects: Any?) {
        super.onPrepared(url, *objects)
        icon.visibility = View.GONE
    }

}
