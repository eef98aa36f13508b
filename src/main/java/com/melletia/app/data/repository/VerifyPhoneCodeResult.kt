/*
 * Packages a phone number and code into a single phone-verification call made through the
 * repository's API.
 */
package com.melletia.app.data.repository

import com.melletia.app.data.remote.dto.AuthResponse
import com.melletia.app.data.remote.dto.PhoneVerifyRequest
import retrofit2.Response

internal class VerifyPhoneCodeResult(private val repository: AuthRepository, private val phone: String, private val code: String) {
    /**
     * A non-2xx reply comes back as an unsuccessful response rather than a thrown exception.
     */
    suspend operator fun invoke(): Response<AuthResponse> = repository.api.verifyPhoneCode(PhoneVerifyRequest(phone, code))
}
