/*
 * Tracks one accept or reject action at a time; while it is Working, further accept or reject
 * calls are ignored.
 */
package com.melletia.app.ui.viewmodel

sealed class ContactRequestActionState {
    data object Idle : ContactRequestActionState()
    data class Working(val requestId: String) : ContactRequestActionState()
    data class Error(val message: String) : ContactRequestActionState()
}
