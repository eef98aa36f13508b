/*
 * Storage figures: total bytes as a Long and a conversationsWithMedia count, both Gson-mapped with
 * zero defaults.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class UsageStorageDto(
    @SerializedName("totalBytes") val totalBytes: Long = 0,
    @SerializedName("conversationsWithMedia") val conversationsWithMedia: Int = 0
)
