/*
 * Wrapper returned by the active and history endpoints, holding the listed points.
 */
package com.melletia.app.location

import com.google.gson.annotations.SerializedName

data class LocationListResponse(
    @SerializedName("points") val points: List<LocationPointDto> = emptyList(),
)
