/*
 * Turns location-sharing calls for a conversation into LocationApi requests, packing plain
 * coordinates into request objects and wrapping each call in runCatching so a thrown exception
 * becomes a failed Result. A snapshot is a one-off share, while live sharing has separate start,
 * update and stop calls.
 */
package com.melletia.app.location

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class LocationRepository @Inject constructor(
    private val api: LocationApi,
) {
    suspend fun shareSnapshot(
        conversationId: String,
        latitude: Double,
        longitude: Double,
        accuracy: Float? = null,
        label: String? = null,
    ): Result<LocationPointDto> = runCatching {
        api.shareSnapshot(
            conversationId,
            LocationSnapshotRequest(latitude, longitude, accuracy, label)
        )
    }

    suspend fun startLive(
        conversationId: String,
        latitude: Double,
        longitude: Double,
        duration: Int = 15,
    ): Result<LocationPointDto> = runCatching {
        api.startLive(
            conversationId,
            LiveLocationStartRequest(latitude, longitude, duration)
        )
    }

    suspend fun updateLive(
        conversationId: String,
        latitude: Double,
        longitude: Double,
        accuracy: Float? = null,
        heading: Float? = null,
        speed: Float? = null,
    ): Result<LocationPointDto> = runCatching {
        api.updateLive(
            conversationId,
            LiveLocationUpdateRequest(latitude, longitude, accuracy, heading, speed)
        )
    }

    /**
     * Success carries no value, so callers only need to check whether the Result failed.
     */
    suspend fun stopLive(conversationId: String): Result<Unit> = runCatching {
        api.stopLive(conversationId)
    }

    /**
     * Returns only the points list of the response, so callers get a bare list inside the Result.
     */
    suspend fun active(conversationId: String): Result<List<LocationPointDto>> = runCatching {
        api.active(conversationId).points
    }

    suspend fun history(conversationId: String): Result<List<LocationPointDto>> = runCatching {
        api.history(conversationId).points
    }
}
