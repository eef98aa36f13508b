/*
 * Models sign-in as a closed set of states, so a when over AuthState must cover every case.
 */
package com.melletia.app.domain.model

sealed interface AuthState {
    data object Unauthenticated : AuthState
    data object Loading : AuthState

    data class RequiresPin(
        val user: User,
        val token: String
    ) : AuthState

    data class Requires2FA(
        val tempToken: String,
        val email: String
    ) : AuthState

    /**
     * Only this state carries optional redirect and warning values, both null unless given.
     */
    data class Authenticated(
        val user: User,
        val token: String,
        val pendingRedirect: String? = null,
        val warning: String? = null
    ) : AuthState

    data class Error(val message: String) : AuthState
}
