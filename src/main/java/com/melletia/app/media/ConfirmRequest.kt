/*
 * Gson body that confirms a finished upload. Only mediaKey is required, and the other fields
 * default to null, which Gson leaves out of the JSON unless serializeNulls is enabled.
 */
package com.melletia.app.media

import com.google.gson.annotations.SerializedName

data class ConfirmRequest(
    @SerializedName("mediaKey") val mediaKey: String,
    @SerializedName("conversationId") val conversationId: String? = null,
    @SerializedName("caption") val caption: String? = null,
    @SerializedName("mediaType") val mediaType: String? = null,
    @SerializedName("mediaSize") val mediaSize: Long? = null,
    @SerializedName("thumbnailUrl") val thumbnailUrl: String? = null,
    @SerializedName("mediaMetadata") val mediaMetadata: Any? = null
)
