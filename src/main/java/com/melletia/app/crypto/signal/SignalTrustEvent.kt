package com.melletia.app.crypto.signal

sealed class SignalTrustEvent {
    /** The stored identity key of [peerUserId] was replaced by a different one. */
    data class IdentityChanged(val peerUserId: String) : SignalTrustEvent()
}
