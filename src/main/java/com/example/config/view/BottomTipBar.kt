/*
 * A linear bar inflated from left_tip_bar that shows two image views loaded with a
 * ColorTransformation, a title and a RunTextView counter that climbs on its own. Attaching to a
 * window starts tickRealNum, which adds a random amount to currentRealNum, pushes the new value to
 * the counter and reposts itself every 10 seconds through ThreadUtils. Detaching removes that
 * posted Runnable and clears it, so the next attach starts a fresh loop from the current count.
 */
package com.example.config.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.config.ImageLoader
import com.example.config.R
import com.example.config.ThreadUtils
import kotlin.random.Random

class BottomTipBar : LinearLayout {

    var currentRealNum = 0
    /**
     * Holds the self-reposting tick task; null means no loop is scheduled, which is what
     * onAttachedToWindow checks before starting one.
     */
    var startRealRB: Runnable? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if(startRealRB == null){
            tickRealNum()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if(startRealRB != null){
            ThreadUtils.removeCallbacks(startRealRB)
            startRealRB = null
        }
    }
    constructor(context: Context) : super(context) {
        setupViews(context)
    }

    var realTimes: RunTextView? = null
    private var titleView: TextView? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setupViews(context)
    }

    constructor(
        context: Context, attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        setupViews(context)
    }

    private fun setupViews(context: Context) {
        val view =
            LayoutInflater.from(context).inflate(R.layout.left_tip_bar, this, true)
        val imageView1: ImageView = view.findViewById(R.id.blur1)
        val imageView2: ImageView = view.findViewById(R.id.blur2)
        //加载图片
        ImageLoader.with(context)
            .load(R.drawable.blur1)
            .transform(ColorTransformation(context, 1,Color.parseColor("#FFFFFF")))
            .into(imageView1)
        ImageLoader.with(context)
            .load(R.drawable.blur2)
            .transform(ColorTransformation(context, 1,Color.parseColor("#FFFFFF")))
            .into(imageView2)
        realTimes = view.findViewById<View>(R.id.real_times) as RunTextView
        titleView = view.findViewById(R.id.title)
        // The tick loop starts once the view is attached.
    }

    fun setTitle(name: String) {
        titleView?.text = name;
    }

    /**
     * The step shrinks as the count grows: up to 1000 it adds 300 to 999, above 1000 under 100,
     * and above 5000 under 5; at 2500, for example, the step is drawn from 0 to 49.
     */
    fun tickRealNum() {
        var nextSleep =  Random.nextInt(300, 1000)
        if(currentRealNum > 5000 ) {
            nextSleep = Random.nextInt(0,5)
        } else if (currentRealNum > 4000) {
            nextSleep  = Random.nextInt(0,10)
        } else if (currentRealNum > 3000) {
            nextSleep  = Random.nextInt(0,20)
        } else if (currentRealNum > 2000) {
            nextSleep  = Random.nextInt(0,50)
        } else if (currentRealNum > 1000) {
            nextSleep  =  Random.nextInt(0,100)
        }
        currentRealNum += nextSleep
        val curr = currentRealNum;
        realTimes?.setNumber(curr)
        var mTask = startRealRB
        // The Runnable is created once and reused, so removeCallbacks in onDetachedFromWindow
        // targets the same instance that was posted.
        if(mTask == null) {
            startRealRB =   object : Runnable {
                override fun run() {
                    tickRealNum()
                }
            }
        }
        ThreadUtils.postDelayed(startRealRB, 10000)

    }
}
