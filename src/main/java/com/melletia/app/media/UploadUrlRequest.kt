/*
 * Gson request body that asks for an upload URL by file name and content type, with an optional
 * size in bytes.
 */
package com.melletia.app.media

import com.google.gson.annotations.SerializedName

data class UploadUrlRequest(
    @SerializedName("filename") val filename: String,
    @SerializedName("contentType") val contentType: String,
    @SerializedName("fileSize") val fileSize: Long? = null,
)
