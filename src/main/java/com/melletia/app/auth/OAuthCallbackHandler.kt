/*
 * Accepts only URIs with scheme melletia, host auth and a path ending in callback, turns their
 * query parameters into one OAuthCallback and emits it on callbacks. Any other URI returns false
 * and emits nothing. A missing provider becomes empty.
 */
package com.melletia.app.auth

import android.net.Uri
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Recebe `melletia://auth/callback?...` e expõe um SharedFlow com o resultado parseado.
 * O provider chega via `?provider=`.
 */
@Singleton
class OAuthCallbackHandler @Inject constructor() {
    /**
     * Replay 0 means a callback emitted before anyone collects is never delivered later; the
     * one-slot buffer lets emit return without waiting for a collector.
     */
    private val _callbacks = MutableSharedFlow<OAuthCallback>(replay = 0, extraBufferCapacity = 1)
    val callbacks: SharedFlow<OAuthCallback> = _callbacks.asSharedFlow()

    suspend fun handle(uri: Uri): Boolean {
        if (uri.scheme != "melletia") return false
        if (uri.host != "auth") return false
        val path = uri.path.orEmpty()
        if (!path.endsWith("callback")) return false

        val token = uri.getQueryParameter("token")
        val code = uri.getQueryParameter("code")
        val provider = uri.getQueryParameter("provider").orEmpty()
        val error = uri.getQueryParameter("error")

        // Error outranks token, and token outranks code: error=x&token=y yields Error.
        val callback = when {
            !error.isNullOrBlank() -> OAuthCallback.Error(provider, error)
            !token.isNullOrBlank() -> OAuthCallback.TokenDirect(provider, token)
            !code.isNullOrBlank()  -> OAuthCallback.Success(provider, code)
            else -> OAuthCallback.Error(provider, "Callback sem token, código nem erro")
        }
        _callbacks.emit(callback)
        return true
    }
}
