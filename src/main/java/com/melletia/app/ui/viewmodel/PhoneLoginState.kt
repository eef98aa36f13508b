package com.melletia.app.ui.viewmodel

/**
 * secondsLeft counts down to 0; only then does resendCode send again.
 */
sealed interface PhoneLoginState {
    /** User is typing the phone number. */
    data object EnterPhone : PhoneLoginState

    /** SMS sent. User enters the 6-digit code. [secondsLeft] for resend button. */
    data class CodeSent(val phone: String, val secondsLeft: Int) : PhoneLoginState

    /** Code verified and user signed in. */
    data object Verified : PhoneLoginState
}
