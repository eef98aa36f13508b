/*
 * States of sharing a location: idle, working, success naming the contact label, or an error
 * message.
 */
package com.melletia.app.ui.viewmodel

sealed class LocationShareState {
    data object Idle : LocationShareState()
    data object Working : LocationShareState()
    data class Success(val contactLabel: String) : LocationShareState()
    data class Error(val message: String) : LocationShareState()
}
