/*
 * Binds one RankItem to a row of the ranking list: the rank number, gender icon, avatar, profile
 * text and charm value. For female items it also shows an online or live status and a video call
 * button. Because rows are recycled, each branch sets every view it touches, including visibility
 * and animation, so no state carries over from the previous item.
 */
package lover.heart.date.sweet.sweetdate.profile.ranking

import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.App2
import com.example.config.model.RankItem
import com.example.config.setSingleClickListener
import com.umeet.social.live.chat.R

class RankAdapter(layoutResId: Int, data: MutableList<RankItem>?) :
    BaseQuickAdapter<RankItem, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, item: RankItem) {
        // Ranks start at 4 for the first row. Positions 0 to 5 get a leading zero, so position 0
        // shows 04 and position 5 shows 09, while position 6 shows 10. NO_POSITION (-1) falls into
        // the first branch and shows 3.
        if (holder.adapterPosition < 0 || 5 < holder.adapterPosition) {
            holder.setText(
                R.id.rank_position,
                (holder.adapterPosition + 4).toString()
            )
        } else {
            holder.setText(
                R.id.rank_position,
                "0" + (holder.adapterPosition + 4)
            )
        }

        val sex = holder.getView<ImageView>(R.id.sex)
        sex.setImageResource(if (item.gender == "female") R.drawable.profile_icon_female else R.drawable.profile_icon_male)

        val headView = holder.getView<ImageView>(R.id.header)

        // Loaded with the application context, so the request is not tied to this list's
        // lifecycle; the same drawable is shown while loading and on failure.
        Glide.with(App2.AppContext.getContext()).load(item.avatar).placeholder(R.drawable.hunt4)
            .error(R.drawable.hunt4).into(headView)

        holder.setText(R.id.nick_name, item.nickname)
        holder.setText(R.id.location, item.country)
        holder.setText(R.id.age, item.age.toString())
        holder.setText(R.id.like_num, item.charmValue.toString())

        if (item.gender == "female"){
            holder.getView<ImageView>(R.id.video_call).visibility = View.VISIBLE
            (item.girlOnlineStatus ?: "").apply {

                when (this) {
                    "Online" -> {
                        // An animation left over from a recycled Living row is stopped before the
                        // static icon replaces it.
                        holder.getView<LinearLayout>(R.id.status_layout).visibility = View.VISIBLE
                        holder.setText(R.id.status,item.girlOnlineStatus)
                        ((holder.getView<ImageView>(R.id.status_icon).drawable) as? AnimationDrawable)?.stop()
                        holder.setImageResource(R.id.status_icon,R.drawable.online)
                    }
                    "Living" -> {
                        holder.getView<LinearLayout>(R.id.status_layout).visibility = View.VISIBLE
                        // The gif resource is set first, and then started only if it loaded as an
                        // AnimationDrawable.
                        holder.setImageResource(R.id.status_icon,R.drawable.play_gif)
                        holder.setText(R.id.status,item.girlOnlineStatus)

                        ((holder.getView<ImageView>(R.id.status_icon).drawable) as? AnimationDrawable)?.start()
                    }
                    else -> {
                        holder.getView<LinearLayout>(R.id.status_layout).visibility = View.GONE

                        ((holder.getView<ImageView>(R.id.status_icon).drawable) as? AnimationDrawable)?.stop()
                    }
                }
            }
        }else{
            holder.getView<ImageView>(R.id.video_call).visibility = View.GONE
            holder.getView<LinearLayout>(R.id.status_layout).visibility = View.GONE
            ((holder.getView<ImageView>(R.id.status_icon).drawable) as? AnimationDrawable)?.stop()
        }

        holder.getView<ImageView>(R.id.video_call)?.apply {
            this?.setSingleClickListener {
                // The position is read at tap time, not at bind time, so it stays current after
                // items move.
                setOnItemChildClick(
                    this,
                    holder.adapterPosition
                )
            }
        }
    }
}
