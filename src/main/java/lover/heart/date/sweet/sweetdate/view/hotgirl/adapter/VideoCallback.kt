package lover.heart.date.sweet.sweetdate.view.hotgirl.adapter

import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.model.Girl
import com.example.config.view.RoundVideoView
import com.shuyu.gsyvideoplayer.f.b

class VideoCallback(
    private val videoView: RoundVideoView,
    girl: Girl,
    private val icon: ImageView,
    holder: BaseViewHolder,
) :
    b() {

    /**
     * After C, the player and the connect icon are hidden, so only the cover stays visible.
     */
    override fun C(url: String?, vararg objects: Any?) {
        super.C(url, *objects)
        videoView.visibility = View.GONE
        icon.visibility = View.GONE
    }

    override fun I(url: String?, vararg objects: Any?) {
        super.I(url, *objects)

    }

    /**
     * c0 hides only the icon and leaves the player visible.
     */
    override fun c0(url: String?, vararg objects: Any?) {
        super.c0(url, *objects)
        icon.visibility = View.GONE
    }

}
