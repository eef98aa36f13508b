/*
 * Packages a temporary token and code into a single two-factor validation call made through the
 * repository's API.
 */
package com.melletia.app.data.repository

import com.melletia.app.data.remote.dto.AuthResponse
import com.melletia.app.data.remote.dto.Validate2FARequest
import retrofit2.Response

internal class Validate2FAResult(private val repository: AuthRepository, private val tempToken: String, private val code: String) {
    /**
     * Returns the raw Retrofit response, so callers check success and body themselves.
     */
    suspend operator fun invoke(): Response<AuthResponse> = repository.api.validate2FA(Validate2FARequest(tempToken, code))
}
