package com.melletia.app.data.repository

import com.melletia.app.data.remote.api.AuthApi
import com.melletia.app.data.remote.dto.AuthResponse
import com.melletia.app.data.remote.dto.GoogleIdTokenRequest
import com.melletia.app.data.remote.dto.RegisterRequest
import com.melletia.app.data.remote.dto.SocialAuthCallbackRequest

import retrofit2.Response

class AuthRepository(private val api: AuthApi) {

    /**
     * Complete a social login by sending the authorization `code` returned by
     * the provider's callback to the backend.
     */
    suspend fun completeSocialLoginResult(provider: String, code: String): Response<AuthResponse> =
        api.socialAuthCallback(provider, SocialAuthCallbackRequest(code))

    /**
     * Exchange a Google ID token with the backend.
     */
    suspend fun loginWithGoogleIdTokenResult(googleIdToken: String): Response<AuthResponse> =
        api.googleIdTokenLogin(GoogleIdTokenRequest(googleIdToken))

    /**
     * Register a new local account. A blank email is sent as null.
     */
    suspend fun registerResult(
        username: String,
        email: String?,
        password: String,
        displayName: String,
    ): Response<AuthResponse> = api.register(
        RegisterRequest(
            username = username,
            email = email?.takeIf { it.isNotBlank() },
            password = password,
            displayName = displayName,
        )
    )
}
