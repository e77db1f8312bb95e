package com.example.other.play

import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.example.cache.IconUrlCache
import com.example.config.CommonConfig
import com.example.config.ThreadUtils
import com.example.config.ViewUtils
import com.example.config.base.BasePayActivity
import com.example.config.base.PayCallback
import com.example.config.model.Girl
import com.example.config.view.AnimationView
import com.example.config.view.BottomPopup
import com.example.config.view.CannotInputEditText
import com.example.other.R

class PlayVideoNewActivity : BasePayActivity(), PlayView, AnimationView.AnimationStateListener {
    lateinit var presenter: PlayPresenter
    private var calledType: String? = null
    private var normalCount = 0

    private var coinsPopup: BottomPopup? = null
    private var callbackPopup: BottomPopup? = null

    var girl: Girl? = null

    private var roomId: String? = null

    private var isFreeMatch = false

    private fun showCallPopup() {
        if (isFinishing) return
        // Click types 0 and 2 differ only in camera visibility: 0 shows the user's camera, 2 hides
        // it. Type 1 changes the layout only when a mock call has no call bean and the user cannot
        // afford one.
        coinsPopup = ViewUtils.createCoinBuyDialog(this, roomId, 1, 1, "coinsPerVideoCall", object :ViewUtils.ClickCallBack {
                override fun enoughClick(clickType: Int) {
                    when (clickType) {
                        0 -> {
                            setCameraHidden(false)
                            if (getCallMode() == "mock") {
                                if (getVideoCallBean() == null) {
                                    resetCallState()
                                } else {
                                    // Coins are deducted before the player starts, and only when a
                                    // call bean exists. Without a bean, mock mode resets the call
                                    // state and charges nothing.
                                    CommonConfig.getInstance().deductForPageWithAuthor("coinsPerVideoCall", "${girl?.authorId}")
                                    onVideoStateChanged(true)
                                    setupVideoPlayer()
                                }
                            } else if (getCallMode() == "chatGirl") {
                                if (getVideoCallBean() == null) {
                                    findViewById<ConstraintLayout>(R.id.connect_layout)?.visibility = View.GONE
                                    findViewById<ConstraintLayout>(R.id.play_layout)?.visibility = View.VISIBLE
                                    showBlurView()
                                } else {
                                    onVideoStateChanged(true)
                                    hideLiveBlur()
                                    findViewById<ConstraintLayout>(R.id.connect_layout)?.visibility = View.VISIBLE
                                    findViewById<ConstraintLayout>(R.id.play_layout)?.visibility = View.GONE
                                }
                            }
                        }
                        1 -> {
                            if (getCallMode() == "mock") {
                                if (getVideoCallBean() != null || CommonConfig.getInstance().canAfford("coinsPerVideoCall")) {
                                } else {
                                    findViewById<ConstraintLayout>(R.id.connect_layout)?.visibility = View.GONE
                                    findViewById<ConstraintLayout>(R.id.play_layout)?.visibility = View.VISIBLE
                                    showBlurView()
                                }
                            } else if (getCallMode() == "chatGirl") {
                            }
                        }
                        2 -> {
                            setCameraHidden(true)
                            if (getCallMode() == "mock") {
                                if (getVideoCallBean() == null) {
                                    resetCallState()
                                } else {
                                    CommonConfig.getInstance().deductForPageWithAuthor("coinsPerVideoCall", "${girl?.authorId}")
                                    onVideoStateChanged(true)
                                    setupVideoPlayer()
                                }
                            } else if (getCallMode() == "chatGirl") {
                                if (getVideoCallBean() == null) {
                                    findViewById<ConstraintLayout>(R.id.connect_layout)?.visibility = View.GONE
                                    findViewById<ConstraintLayout>(R.id.play_layout)?.visibility = View.VISIBLE
                                    showBlurView()
                                } else {
                                    findViewById<ConstraintLayout>(R.id.connect_layout)?.visibility = View.VISIBLE
                                    findViewById<ConstraintLayout>(R.id.play_layout)?.visibility = View.GONE
                                    onVideoStateChanged(true)
                                    hideLiveBlur()
                                }
                            }
                        }
                    }
                }
            }, object :ViewUtils.PopDismissListener {
                // Pairs with the onPopShow() call made before showing. Dismissing without
                // connecting falls back to the blurred play layout.
                override fun onDismiss() {
                    onPopDismiss()
                    if (getCallMode() == "chatGirl") {
                        if (getVideoCallBean() == null || isCallFinished()) {
                            findViewById<ConstraintLayout>(R.id.connect_layout)?.visibility = View.GONE
                            findViewById<ConstraintLayout>(R.id.play_layout)?.visibility = View.VISIBLE
                            showBlurView()
                        }
                    }
                    if (getCallMode() == "mock") {
                        if (getVideoCallBean() == null && !CommonConfig.getInstance().canAfford("coinsPerVideoCall")) {
                            findViewById<ConstraintLayout>(R.id.connect_layout)?.visibility = View.GONE
                            findViewById<ConstraintLayout>(R.id.play_layout)?.visibility = View.VISIBLE
                            showBlurView()
                        }
                    }
                }
            }, object :ViewUtils.NotEnoughPopListener {
                override fun onShow() {
                }
            }, "Video Call (" + getCoinsPerMinute() + " coins/min)", "", "", "video_call", "${girl?.authorId ?: girl?.udid ?: "0"}", IconUrlCache.getInstance().resolveIconUrl("${girl?.authorId ?: girl?.udid ?: "0"}", "${girl?.avatarList?.getOrNull(0)?.url ?: ""}"), "Hide my camera", "Buy more coins to video call with her~", normalCount)
        // Called even when the guards below return early, so the popup is counted as shown before
        // it is displayed.
        onPopShow()
        try {
            if (supportFragmentManager != null) {
                // The popup is already built by this point. Returning here leaves it assigned to
                // coinsPopup but never shown.
                if (isFinishing || isDestroyed) {
                    return
                }
                if (isFreeMatch) {
                    // Delay showing the popup so the free-match view can settle first
                    ThreadUtils.postDelayed(Runnable {
                        coinsPopup?.showAtLocation(findViewById<CannotInputEditText>(R.id.edit_fake), Gravity.BOTTOM, 0, 0)
                    }, 300L)
                } else {
                    coinsPopup?.showAtLocation(findViewById<CannotInputEditText>(R.id.edit_fake), Gravity.BOTTOM, 0, 0)
                }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    private var chatBeforeVideo = false

    /**
     * When isCoinEnough is false, the call popup opens at once. When it is true, the pay guide
     * replaces the popup only if every listed condition fails.
     */
    private fun checkCallPrompt(isCoinEnough: Boolean) {
        if (isCoinEnough) {
            // The pay guide appears only for a non-VIP user who cannot afford a call, at roomIndex
            // 0, with a non-null whitelist containing "videoCall". A null whitelist short-circuits
            // before the `!!`.
            if (CommonConfig.getInstance().isVipActive() || CommonConfig.getInstance().canAfford("coinsPerVideoCall") || CommonConfig.getInstance().roomIndex != 0 || CommonConfig.getInstance().whitelist == null || !CommonConfig.getInstance().whitelist?.contains("videoCall")!!) {
                showCallPopup()
            } else {
                showPayGuide(getPageCode(), findViewById<ImageView>(R.id.icon), 0, object :PayCallback {
                    // Success and close both end the guide the same way, so the flow continues
                    // whether or not the user paid.
                    override fun onPaySuccess() {
                        onPayGuideFinished()
                    }

                    override fun onPayClose() {
                        onPayGuideFinished()
                    }
                }, 2, true, null)
            }
        } else {
            showCallPopup()
        }
    }


    companion object {
        /**
         * 5 * 60 * 1000 = 300000 ms, which is five minutes.
         */
        private val retryIntervalMs: Int = (5 * 60 * 1000)
        private val autoPlayExtraKey: String = ""
        /**
         * Kept in the companion, so the value is shared by every instance of this activity and
         * outlives any single one.
         */
        private var lastPlayTime = 0L
    }
}
