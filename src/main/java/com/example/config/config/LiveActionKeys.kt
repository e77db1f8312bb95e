/*
 * Lists the live-room action strings, from spin and link connections to kicks, app updates and
 * gift requests; each getter returns one private value with the same spelling.
 */
package com.example.config.config

object LiveActionKeys {
    val tryStartSpin get() = TRY_START_SPIN 
    val stopLiveConn get() = STOP_LIVE_CONN 
    val acceptLiveConn get() = ACCEPT_LIVE_CONN 
    val inviteLiveConn get() = INVITE_LIVE_CONN
    val kickoutParty get() = KICKOUT_PARTY 
    val kickoutLive get() = KICKOUT_LIVE 
    val updateApp get() = UPDATE_APP 
    val askForGift get() = ASK_FOR_GIFT 

    private val TRY_START_SPIN = "tryStartSpin"
    private val STOP_LIVE_CONN = "stopLiveConn"
    private val ACCEPT_LIVE_CONN = "acceptLiveConn"
    private val INVITE_LIVE_CONN = "inviteLiveConn"
    private val KICKOUT_PARTY = "kickoutParty"
    private val KICKOUT_LIVE = "kickoutLive"
    private val UPDATE_APP = "updateApp"
    /**
     * This text equals LiveEventNames.askForGift, so a string comparison alone cannot tell this
     * action from that event.
     */
    private val ASK_FOR_GIFT = "askForGift"
}
