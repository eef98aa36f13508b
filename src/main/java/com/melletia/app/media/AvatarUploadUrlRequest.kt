/*
 * Gson request body asking for an avatar upload URL; it defaults to a JPEG named avatar.jpg, with
 * the size left unset.
 */
package com.melletia.app.media

import com.google.gson.annotations.SerializedName

data class AvatarUploadUrlRequest(
    @SerializedName("filename") val filename: String = "avatar.jpg",
    @SerializedName("contentType") val contentType: String = "image/jpeg",
    @SerializedName("fileSize") val fileSize: Long? = null
)
