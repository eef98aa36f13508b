/*
 * Gson body for each update of an ongoing live share: required coordinates plus optional accuracy,
 * heading and speed, with no duration or altitude.
 */
package com.melletia.app.location

import com.google.gson.annotations.SerializedName

data class LiveLocationUpdateRequest(
    @SerializedName("latitude") val latitude: Double,
    @SerializedName("longitude") val longitude: Double,
    @SerializedName("accuracy") val accuracy: Float? = null,
    @SerializedName("heading") val heading: Float? = null,
    @SerializedName("speed") val speed: Float? = null,
)
