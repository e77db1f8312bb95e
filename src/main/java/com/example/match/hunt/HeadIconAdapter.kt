/*
 * Shows an endless strip of head images built from ten drawables, picked by the variant given at
 * construction. Each bind folds the position into a slot from 0 to 9, resolves that slot's
 * drawable id once and caches it, then loads a bitmap scaled to the icon. Icon size is unknown
 * until layout, so the first bind measures it in a posted block and stores it in width and height
 * for every later bind.
 */
package com.example.match.hunt

import android.content.Context
import android.graphics.Bitmap
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.example.config.App2
import com.example.config.BitmapLoader
import com.example.config.Logger
import com.example.match.R

class HeadIconAdapter(context: Context, private var variant: Int)
    :
    RecyclerView
    .Adapter<RecyclerView.ViewHolder>() {
    // Keys are slot numbers as strings, so the map holds at most ten entries and getIdentifier
    // runs once per slot.
    private val drawableCache = ArrayMap<String, Int>()
    // -1 means no icon has been measured yet.
    var width = -1
    var height = -1

    // Each variant adds its own offset: 1 gives hunt1 to hunt10, 2 gives hunt11 to hunt20 and 3
    // gives hunt21 to hunt30. Any other value maps like 1 but logs nothing. For example, variant 2
    // with index 4 looks up hunt15. getIdentifier returns 0 when no drawable has that name.
    private fun resolveDrawableId(index: Int): Int {
        val idx = index
        val realPosition = when (variant) {
            1 -> {
                val random = idx + 1
                Logger.log("random:", "1,$random")
                App2.AppContext.getContext().resources.getIdentifier(
                    "hunt$random", "drawable",
                    App2.AppContext.getContext().packageName
                )
            }

            2 -> {
                val random = idx + 11
                Logger.log("random:", "2,$random")
                App2.AppContext.getContext().resources.getIdentifier(
                    "hunt$random", "drawable",
                    App2.AppContext.getContext().packageName
                )
            }

            3 -> {
                val random = idx + 21
                Logger.log("random:", "3,$random")
                App2.AppContext.getContext().resources.getIdentifier(
                    "hunt$random", "drawable",
                    App2.AppContext.getContext().packageName
                )
            }

            else -> App2.AppContext.getContext().resources.getIdentifier(
                "hunt" + (idx + 1), "drawable",
                App2.AppContext.getContext().packageName
            )
        }

        return realPosition
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, p: Int) {
        val position = p
        // Position 23 reuses slot 3 and its cached id.
        val realPosition = position % 10
        val a1 = holder as HeadViewHolder
        val key = realPosition.toString()
        val resId = drawableCache.getOrPut(key) {
            resolveDrawableId(realPosition)
        }

        if (width == -1) {
            // The measured size exists only after layout, so the first load waits in a posted
            // block.
            a1.icon.post {
                width = a1.icon.measuredWidth
                height = a1.icon.measuredHeight
                BitmapLoader.getInstance().load(
                    resId, width,
                    height, object :
                        BitmapLoader.Callback {
                        override fun onBitmapLoaded(bitmap: Bitmap) {
                            a1.icon.setImageBitmap(bitmap)
                        }
                    })
            }
        } else {
            BitmapLoader.getInstance().load(
                resId,
                width, height, HeadImageCallback
                    (holder)
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemLayoutView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_head, parent, false)
        return HeadViewHolder(itemLayoutView)
    }


    override fun getItemCount(): Int {
        // Makes the strip practically endless, since every position wraps to one of ten images.
        return Int.MAX_VALUE
    }

    // Sets the bitmap on the icon this holder has when the load finishes.
    private class HeadImageCallback(private val holder: RecyclerView.ViewHolder) :
        BitmapLoader.Callback {
        override fun onBitmapLoaded(bitmap: Bitmap) {
            (holder as HeadViewHolder).icon.setImageBitmap(bitmap)
        }
    }

    class HeadViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        var icon: ImageView = view.findViewById(R.id.icon)
    }


}
