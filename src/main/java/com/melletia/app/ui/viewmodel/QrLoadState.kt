/*
 * Describes loading a contact QR as one of four states: idle, loading, success with the response,
 * or error.
 */
package com.melletia.app.ui.viewmodel

import com.melletia.app.data.remote.dto.ContactQrResponse

sealed class QrLoadState {
    data object Idle : QrLoadState()
    data object Loading : QrLoadState()
    data class Success(val qr: ContactQrResponse) : QrLoadState()
    data class Error(val message: String) : QrLoadState()
}
