/*
 * Gson body for a one-off location share; SerializedName fixes each JSON key, and accuracy and
 * label may be null.
 */
package com.melletia.app.location

import com.google.gson.annotations.SerializedName

data class LocationSnapshotRequest(
    @SerializedName("latitude") val latitude: Double,
    @SerializedName("longitude") val longitude: Double,
    @SerializedName("accuracy") val accuracy: Float? = null,
    @SerializedName("label") val label: String? = null,
)
