package com.example.other.game

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.example.config.model.GameOptionEntity
import kotlin.random.Random

/**
 * The lottery wheel of a call: shows the spin options in [show]'s card, spins to one of them at
 * random, and hands the prize to the callback with "accept" (take it) or "refuse" (give it up).
 * [refresh] lets the user spin again; [release] clears the card.
 */
class GameHelper(private val activity: Activity) {

    private var container: CardView? = null
    private var options: List<GameOptionEntity> = emptyList()
    private var callback: ((GameOptionEntity, String) -> Unit)? = null
    private var girlId: String? = null
    private var callId: String? = null
    private var optionViews = ArrayList<TextView>()
    private var resultView: TextView? = null
    private var spinButton: Button? = null
    private var acceptButton: Button? = null
    private var refuseButton: Button? = null
    private var picked: GameOptionEntity? = null

    /** Builds the wheel for [optionList] of girl [girlId] in call [callId] into [card]. */
    fun show(
        card: CardView?,
        optionList: List<GameOptionEntity>?,
        girlId: String?,
        callId: String?,
        onResult: (GameOptionEntity, String) -> Unit
    ) {
        val target = card ?: return
        container = target
        options = optionList.orEmpty()
        callback = onResult
        this.girlId = girlId
        this.callId = callId
        picked = null
        target.removeAllViews()
        optionViews.clear()
        val column = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(24, 24, 24, 24)
        }
        options.forEach { option ->
            val tv = TextView(activity).apply {
                text = optionText(option)
                setTextColor(Color.WHITE)
                setBackgroundColor(OPTION_COLOR)
                setPadding(16, 8, 16, 8)
            }
            optionViews.add(tv)
            column.addView(tv, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        resultView = TextView(activity).apply { setTextColor(Color.YELLOW) }
        column.addView(resultView)
        spinButton = Button(activity).apply {
            text = "Spin"
            isEnabled = options.isNotEmpty()
            setOnClickListener { spin() }
        }
        acceptButton = Button(activity).apply {
            text = "Accept"
            isEnabled = false
            setOnClickListener { answer("accept") }
        }
        refuseButton = Button(activity).apply {
            text = "Give up"
            isEnabled = false
            setOnClickListener { answer("refuse") }
        }
        column.addView(spinButton)
        column.addView(acceptButton)
        column.addView(refuseButton)
        target.addView(column)
    }

    private fun optionText(option: GameOptionEntity): String =
        option.name ?: if (option.num <= 0) "Free prize" else "Gift x${option.num}"

    /** Picks one option at random and marks it. */
    fun spin() {
        if (options.isEmpty() || picked != null) return
        val index = Random.nextInt(options.size)
        picked = options[index]
        optionViews.forEachIndexed { i, view -> view.setBackgroundColor(if (i == index) PICKED_COLOR else OPTION_COLOR) }
        resultView?.text = "You won: ${optionText(options[index])}"
        spinButton?.isEnabled = false
        acceptButton?.isEnabled = true
        refuseButton?.isEnabled = true
    }

    private fun answer(result: String) {
        val prize = picked ?: return
        acceptButton?.isEnabled = false
        refuseButton?.isEnabled = false
        callback?.invoke(prize, result)
    }

    /** The prize picked by the last spin, or null. */
    fun pickedPrize(): GameOptionEntity? = picked

    /** After a claimed prize: the wheel may be spun again. */
    fun refresh() {
        picked = null
        optionViews.forEach { it.setBackgroundColor(OPTION_COLOR) }
        resultView?.text = ""
        spinButton?.isEnabled = options.isNotEmpty()
        acceptButton?.isEnabled = false
        refuseButton?.isEnabled = false
    }

    fun release() {
        container?.removeAllViews()
        container = null
        callback = null
        optionViews.clear()
        picked = null
    }

    private companion object {
        val OPTION_COLOR = Color.parseColor("#FF5E35B1")
        val PICKED_COLOR = Color.parseColor("#FFE91E63")
    }
}
