package com.example.other.liveroom

/** Buttons of the party and connection popups that only close the popup (which NotificationPopup does itself). */
val FreeJoinCancelAction: () -> Unit = NoOpAction
val FreeJoinConfirmAction: () -> Unit = NoOpAction
val FreeTimeEndCancelAction: () -> Unit = NoOpAction
val JoinFailedCancelAction: () -> Unit = NoOpAction
val TryConnCancelAction: () -> Unit = NoOpAction
