/*
 * Gives callers one entry point to ProfileApi for profile, session, device and biometric calls.
 * Each call runs inside runCatching, so an exception from the API comes back as a failed Result
 * instead of being thrown. A successful response is either unwrapped from its wrapper object or
 * reduced to Unit.
 */
package com.melletia.app.profile

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ProfileRepository @Inject constructor(private val api: ProfileApi) {

    suspend fun me(): Result<UserProfileDto>    = runCatching { api.me().user }

    /**
     * Any argument left out is passed to UpdateProfileRequest as null, and the request is still
     * sent even when all three are null.
     */
    suspend fun update(displayName: String? = null, email: String? = null, avatarUrl: String? = null): Result<UserProfileDto> = runCatching { api.updateMe(UpdateProfileRequest(displayName, email, avatarUrl)).user }
    /**
     * Whatever the API returns here is dropped, so the caller only learns whether the call
     * succeeded or failed.
     */
    suspend fun updatePreferences(req: UpdatePreferencesRequest): Result<Unit> = runCatching { api.updatePreferences(req); Unit }

    suspend fun sessions(): Result<List<SessionDto>> = runCatching { api.sessions().sessions }
    suspend fun revokeSession(id: String): Result<Unit> = runCatching { api.revokeSession(id); Unit }

    suspend fun devices(): Result<List<DeviceDto>> = runCatching { api.devices().devices }
    suspend fun revokeDevice(id: String): Result<Unit> = runCatching { api.revokeDevice(id); Unit }

    suspend fun enableBiometric(publicKey: String): Result<Unit> = runCatching { api.enableBiometric(BiometricEnableRequest(publicKey)); Unit }
    suspend fun disableBiometric(): Result<Unit> = runCatching { api.disableBiometric(); Unit }
    suspend fun biometricChallenge(): Result<String> = runCatching { api.biometricChallenge().challenge }
}
