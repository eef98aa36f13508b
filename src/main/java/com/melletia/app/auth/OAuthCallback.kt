package com.melletia.app.auth

/**
 * Resultado de um callback OAuth entregue ao app via `melletia://auth/callback?...`.
 *
 * Suporta os três formatos:
 *  - `melletia://auth/callback?token=<jwt>&provider=<p>`
 *  - `melletia://auth/callback?code=<x>&provider=<p>`
 *  - `melletia://auth/callback?error=<msg>`
 */
sealed interface OAuthCallback {
    val provider: String

    data class TokenDirect(override val provider: String, val token: String) : OAuthCallback
    data class Success(override val provider: String, val code: String) : OAuthCallback
    data class Error(override val provider: String, val message: String) : OAuthCallback
}
