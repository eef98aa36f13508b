package com.melletia.app.data.remote.dto

/** qrCode is a data:image/png;base64 URL. */
data class TwoFactorSetupResponse(
    val secret: String,
    val qrCode: String,
    val backupCodes: List<String> = emptyList(),
)
