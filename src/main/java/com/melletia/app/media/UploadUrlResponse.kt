/*
 * Gson model of an upload target: the URL, the stored object key, and optional extra form fields.
 */
package com.melletia.app.media

import com.google.gson.annotations.SerializedName

data class UploadUrlResponse(
    @SerializedName("uploadUrl") val uploadUrl: String,
    @SerializedName("key") val key: String,
    @SerializedName("fields") val fields: Map<String, String>? = null,
)
