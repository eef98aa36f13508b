/*
 * Outcome of a sign-in attempt: an ID token, an error message, or cancellation.
 */
package com.melletia.app.ui.auth

sealed interface GoogleSignInResult {
    data class Success(val idToken: String) : GoogleSignInResult
    data class Error(val message: String) : GoogleSignInResult
    data object Cancelled : GoogleSignInResult
}
