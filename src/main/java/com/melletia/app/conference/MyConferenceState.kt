package com.melletia.app.conference

/** Local mic, camera, hand-raise and screen-share state. */
data class MyConferenceState(
    val micOn: Boolean = false,
    val cameraOn: Boolean = false,
    val handRaised: Boolean = false,
    val sharingScreen: Boolean = false,
)
