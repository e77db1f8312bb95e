package com.example.config.config

/**
 * The value posted with "PARTY_UPDATE_SIDE_BTN_TYPE_VISIBILITY" when the meet tab changes page:
 * the party side button shows on the Hot and Party tabs (FlagKeys.trueFlag), not on the others.
 */
object SideBtnVisibility {
    fun forHotOrPartyTab(): String = FlagKeys.trueFlag

    fun forOtherTab(): String = FlagKeys.falseFlag
}
