/*
 * Gson request body for starting a live share: coordinates are required, duration is 15 when the
 * caller gives none, and the other readings are optional.
 */
package com.melletia.app.location

import com.google.gson.annotations.SerializedName

data class LiveLocationStartRequest(
    @SerializedName("latitude") val latitude: Double,
    @SerializedName("longitude") val longitude: Double,
    @SerializedName("duration") val duration: Int = 15,
    @SerializedName("accuracy") val accuracy: Float? = null,
    @SerializedName("altitude") val altitude: Double? = null,
    @SerializedName("heading") val heading: Float? = null,
    @SerializedName("speed") val speed: Float? = null,
)
