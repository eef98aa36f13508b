package com.melletia.app.ui.viewmodel

/**
 * Estados do fluxo de setup 2FA.
 * Idle → iniciou setup (loading) → WaitingCode → confirmando (loading) → Success.
 */
sealed interface TwoFactorSetupState {
    /**
     * Initial state, and the one reset() returns to.
     */
    data object Idle : TwoFactorSetupState
    data object Loading : TwoFactorSetupState

    /** QR code + backup codes aguardando o primeiro TOTP. */
    data class WaitingCode(
        val secret: String,
        val qrCodeDataUrl: String,
        val backupCodes: List<String>
    ) : TwoFactorSetupState

    /** TOTP confirmado, com os backup codes. */
    data class Success(val backupCodes: List<String>) : TwoFactorSetupState
    /**
     * Set only when starting setup fails; a rejected code goes to transientError instead.
     */
    data class Error(val message: String) : TwoFactorSetupState
}
