/*
 * Holds the views of a voice or video message row, namely its animation, icon, duration and video
 * player. It also keeps the player option builder that binding code assigns to this row.
 */
package com.example.other.chat

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.example.cache.SampleCoverVideo
import com.example.other.R
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder

class VoiceVideoViewHolder(view: View): RecyclerView.ViewHolder(view) {

     /**
      * These are declared with non-null types, so construction throws if any of these ids is
      * missing from the layout.
      */
     private val voiceAnimation: LottieAnimationView = view.findViewById(R.id.msg_voice_animation)
     private val icon: ImageView = view.findViewById(R.id.icon)
     private val duration: TextView = view.findViewById(R.id.duration)
     private val player: SampleCoverVideo = view.findViewById(R.id.player)
     /**
      * Starts as null and is carried through recycling until setVideoListener replaces it.
      */
     private var videoListener: GSYVideoOptionBuilder? = null


     fun getDuration() = duration

     fun getVideoListener() = videoListener

     fun getIcon() = icon

     fun getPlayer() = player

     fun getVoiceAnimation() = voiceAnimation

     fun setVideoListener(listener: GSYVideoOptionBuilder?){
          videoListener = listener
     }
}
