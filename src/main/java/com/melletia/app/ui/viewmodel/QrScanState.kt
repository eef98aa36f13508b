/*
 * Describes one of four scan states: idle, sending, success carrying a note, or error with a
 * message.
 */
package com.melletia.app.ui.viewmodel

sealed class QrScanState {
    data object Idle : QrScanState()
    data object Sending : QrScanState()
    data class Success(val note: String) : QrScanState()
    data class Error(val message: String) : QrScanState()
}
