/*
 * Gson model of one recording. Only the id is required, and the times stay as unparsed strings.
 */
package com.melletia.app.conference

import com.google.gson.annotations.SerializedName

data class RecordingResponse(
    val id: String,
    @SerializedName("started_at") val startedAt: String? = null,
    @SerializedName("ended_at") val endedAt: String? = null,
    @SerializedName("download_url") val downloadUrl: String? = null
)
