/*
 * Hides the optional label once the rating bar reports a rating above zero. A later reset to zero
 * does not show it again.
 */
package com.example.other.play

import android.view.View
import android.widget.TextView
import com.willy.ratingbar.BaseRatingBar

class RatingChangeListener(private val label: TextView?) : BaseRatingBar.OnRatingChangeListener {
    override fun onRatingChange(ratingBar: BaseRatingBar?, rating: Float, fromUser: Boolean) {
        if (rating > 0) {
            label?.visibility = View.GONE
        }
    }
}
