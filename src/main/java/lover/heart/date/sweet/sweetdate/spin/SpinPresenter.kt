package lover.heart.date.sweet.sweetdate.spin

/** The spin screen's presenter: girls for the reels, free spins and the coin check. */
interface SpinPresenter {
    /** Fetches the girls of the next spin; the view gets them in showGirls. */
    fun loadGirls()

    /** Whether the balance covers a spin; a covered spin is paid here. */
    fun hasEnoughCoins(): Boolean

    /** Counts a free spin. */
    fun recordSpin()

    /** Shows the girls of the spin that just ended (view.showGirl). */
    fun showCurrentGirl()

    /** Whether the balance covers a spin (nothing is paid). */
    fun hasCoinsForSpin(): Boolean

    fun isFreeSpinAvailable(): Boolean
}
