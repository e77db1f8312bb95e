/*
 * A RecyclerView adapter that cycles a list of image resources over an effectively endless list
 * for a spinning reel. One entry, marked -1, shows a remote image from imageUrl with a background
 * view. The other entries show resources shifted by a random offset chosen in setImageUrl.
 * Positions below loopStart minus the list size are left unbound.
 */
package lover.heart.date.sweet.sweetdate.view

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.example.config.ImageLoader
import com.umeet.social.live.chat.R
import lover.heart.date.sweet.sweetdate.App

class SpinGirlAdapter(private val girls: ArrayList<Int>) : RecyclerView.Adapter<SpinGirlAdapter.SpinGirlViewHolder>() {

    /**
     * Positions below loopStart - girls.size are skipped; with 8 images and loopStart 20,
     * positions 0 to 11 keep whatever the holder last showed.
     */
    private var loopStart = girls.size

    private var offset = 0

    private var imageUrl = ""

    fun setLoopStart(start: Int) {
        loopStart = start
    }

    override fun onBindViewHolder(holder: SpinGirlViewHolder, position: Int) {
        if (position < loopStart - girls.size) {
            return
        }
        // girls must be non-empty, because an empty list makes this modulo throw.
        val realPosition = position % girls.size
        if (girls[realPosition] == -1) {
            ImageLoader.with(holder.thumb).load(Uri.parse(imageUrl)).into(holder.thumb)
            holder.bgView.visibility = View.VISIBLE
        } else {
            // Example: with 8 images, -1 at index 5, realPosition 2 and offset 3, the index lands
            // on 5, which is the remote slot, so it steps back to index 2.
            var realOffset = (realPosition + offset) % girls.size
            if (girls[realOffset] == -1) {
                realOffset -= 3
            }
            ImageLoader.with(holder.thumb).load(girls[realOffset]).into(holder.thumb)
            holder.bgView.visibility = View.GONE
        }


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpinGirlViewHolder {
        return SpinGirlViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_spin_girl, parent, false))
    }

    /**
     * A null url is ignored. Otherwise it stores the url and picks a new offset from 0 to 9. Items
     * already bound keep their images until they are bound again.
     */
    fun setImageUrl(url: String?) {
        url?.let {
            imageUrl = it
            ImageLoader.with(App.instance).load(Uri.parse(imageUrl))
            offset = (Math.random() * 10).toInt()
        }
    }

    /**
     * Int.MAX_VALUE makes the list practically endless, so scrolling can keep wrapping through the
     * images via the modulo in onBindViewHolder.
     */
    override fun getItemCount(): Int {
        return Int.MAX_VALUE
    }

    inner class SpinGirlViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumb: ImageView
        val bgView: AppCompatImageView

        init {
            val container = view.findViewById<View>(R.id.spin_girl) as ConstraintLayout
            thumb = view.findViewById<View>(R.id.thumb) as ImageView
            bgView = view.findViewById<View>(R.id.bg_view) as AppCompatImageView
        }
    }
}
