package com.melletia.app.data.remote.api

import com.melletia.app.data.remote.dto.AuthResponse
import com.melletia.app.data.remote.dto.BackupCodesResponse
import com.melletia.app.data.remote.dto.BiometricLoginRequest
import com.melletia.app.data.remote.dto.CsrfTokenResponse
import com.melletia.app.data.remote.dto.CurrentUserResponse
import com.melletia.app.data.remote.dto.DeleteAccountRequest
import com.melletia.app.data.remote.dto.ForgotPasswordRequest
import com.melletia.app.data.remote.dto.ForgotPasswordResponse
import com.melletia.app.data.remote.dto.GoogleIdTokenRequest
import com.melletia.app.data.remote.dto.InvitePreviewResponse
import com.melletia.app.data.remote.dto.LoginRequest
import com.melletia.app.data.remote.dto.MessageResponse
import com.melletia.app.data.remote.dto.OAuthUrlResponse
import com.melletia.app.data.remote.dto.PhoneRequestCodeRequest
import com.melletia.app.data.remote.dto.PhoneVerifyRequest
import com.melletia.app.data.remote.dto.RegisterRequest
import com.melletia.app.data.remote.dto.ResetPasswordRequest
import com.melletia.app.data.remote.dto.SocialAuthCallbackRequest
import com.melletia.app.data.remote.dto.SocialStatusResponse
import com.melletia.app.data.remote.dto.TwoFactorDisableRequest
import com.melletia.app.data.remote.dto.TwoFactorSetupResponse
import com.melletia.app.data.remote.dto.TwoFactorVerifyRequest
import com.melletia.app.data.remote.dto.Validate2FARequest
import com.melletia.app.profile.BiometricChallengeDto
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Melletia /auth endpoints — register, login, 2FA, biometric auth.
 */
interface AuthApi {

    // ── Core Auth ────────────────────────────────────────────────────────────

    /** POST /auth/register */
    @POST("auth/register")
    suspend fun register(@Body body: RegisterRequest): Response<AuthResponse>

    /** POST /auth/login */
    @POST("auth/login")
    suspend fun login(@Body body: LoginRequest): Response<AuthResponse>

    /** POST /auth/2fa/validate */
    @POST("auth/2fa/validate")
    suspend fun validate2FA(@Body body: Validate2FARequest): Response<AuthResponse>

    /** POST /compliance/gdpr/delete */
    @POST("compliance/gdpr/delete")
    suspend fun deleteAccount(@Body body: DeleteAccountRequest): Response<MessageResponse>

    /** GET /auth/me */
    @GET("auth/me")
    suspend fun getCurrentUser(): Response<CurrentUserResponse>

    /** POST /auth/forgot-password */
    @POST("auth/forgot-password")
    suspend fun forgotPassword(@Body body: ForgotPasswordRequest): Response<ForgotPasswordResponse>

    /** POST /auth/reset-password */
    @POST("auth/reset-password")
    suspend fun resetPassword(@Body body: ResetPasswordRequest): Response<MessageResponse>

    /** GET csrf-token */
    @GET("csrf-token")
    suspend fun getCsrfToken(): Response<CsrfTokenResponse>

    // ── Invite Preview ───────────────────────────────────────────────────────

    /** GET /invites/preview?token= */
    @GET("invites/preview")
    suspend fun previewInvite(@Query("token") token: String): Response<InvitePreviewResponse>

    // ── Phone-Based Auth ─────────────────────────────────────────────────────

    /** POST /auth/phone/request-code */
    @POST("auth/phone/request-code")
    suspend fun requestPhoneCode(@Body body: PhoneRequestCodeRequest): Response<MessageResponse>

    /** POST /auth/phone/verify */
    @POST("auth/phone/verify")
    suspend fun verifyPhoneCode(@Body body: PhoneVerifyRequest): Response<AuthResponse>

    // ── OAuth / Social Login ─────────────────────────────────────────────────

    /** GET /auth/google/url?platform=android */
    @GET("auth/google/url?platform=android")
    suspend fun getGoogleAuthUrl(): Response<OAuthUrlResponse>

    /** GET /auth/{provider}/url?platform=android */
    @GET("auth/{provider}/url")
    suspend fun getSocialAuthUrl(
        @Path("provider") provider: String,
        @Query("platform") platform: String = "android"
    ): Response<OAuthUrlResponse>

    /** POST /auth/{provider}/callback */
    @POST("auth/{provider}/callback")
    suspend fun socialAuthCallback(
        @Path("provider") provider: String,
        @Body body: SocialAuthCallbackRequest
    ): Response<AuthResponse>

    /** GET /auth/social/status */
    @GET("auth/social/status")
    suspend fun getSocialStatus(): Response<SocialStatusResponse>

    /** POST /auth/google/id-token — login with a Google id_token */
    @POST("auth/google/id-token")
    suspend fun googleIdTokenLogin(@Body body: GoogleIdTokenRequest): Response<AuthResponse>

    // ── Biometric Auth ───────────────────────────────────────────────────────

    /** GET /auth/biometric/challenge — fetch a biometric login challenge */
    @GET("auth/biometric/challenge")
    suspend fun getBiometricChallenge(): Response<BiometricChallengeDto>

    /** POST /auth/biometric/login — biometric login */
    @POST("auth/biometric/login")
    suspend fun biometricLogin(@Body body: BiometricLoginRequest): Response<AuthResponse>

    // ── Session Management ──────────────────────────────────────────────────

    /** POST /auth/logout */
    @POST("auth/logout")
    suspend fun logout(): Response<MessageResponse>

    // ── 2FA Management ───────────────────────────────────────────────────────

    /** POST /auth/2fa/setup — request 2FA setup */
    @POST("auth/2fa/setup")
    suspend fun setup2FA(): Response<TwoFactorSetupResponse>

    /** POST /auth/2fa/verify — verify a 2FA code */
    @POST("auth/2fa/verify")
    suspend fun verify2FA(@Body body: TwoFactorVerifyRequest): Response<MessageResponse>

    /** POST /auth/2fa/disable — disable 2FA */
    @POST("auth/2fa/disable")
    suspend fun disable2FA(@Body body: TwoFactorDisableRequest): Response<MessageResponse>

    /** POST /auth/backup-codes — regenerate backup recovery codes */
    @POST("auth/backup-codes")
    suspend fun regenerateBackupCodes(): Response<BackupCodesResponse>

}
