/*
 * Retrofit interface for the current user's account endpoints: profile read and update,
 * preferences, sessions, devices and biometric enrolment. Every method is suspend and returns a
 * body type rather than a Response, so a failed call throws instead of returning.
 */
package com.melletia.app.profile

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path

interface ProfileApi {
    @GET("auth/me")
    suspend fun me(): MeResponse

    @PATCH("auth/me")
    suspend fun updateMe(@Body body: UpdateProfileRequest): MeResponse

    @PATCH("auth/me/preferences")
    suspend fun updatePreferences(@Body body: UpdatePreferencesRequest): Unit

    @GET("auth/sessions")
    suspend fun sessions(): SessionListResponse

    /**
     * The id is substituted into the path segment, and the Unit return means any response body is
     * ignored.
     */
    @DELETE("auth/sessions/{id}")
    suspend fun revokeSession(@Path("id") id: String): Unit

    @GET("auth/devices")
    suspend fun devices(): DeviceListResponse

    @DELETE("auth/devices/{id}")
    suspend fun revokeDevice(@Path("id") id: String): Unit

    @GET("auth/biometric/challenge")
    suspend fun biometricChallenge(): BiometricChallengeDto

    @POST("auth/biometric/enable")
    suspend fun enableBiometric(@Body body: BiometricEnableRequest): Unit

    @POST("auth/biometric/disable")
    suspend fun disableBiometric(): Unit
}
