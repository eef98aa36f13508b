package com.melletia.app.crypto.signal

import com.google.gson.annotations.SerializedName

/** The key counts the server holds for the caller after the upload. */
data class UploadKeysResponse(
    @SerializedName("success") val success: Boolean? = null,
    @SerializedName("preKeyCount") val preKeyCount: Int? = null,
    @SerializedName("kyberPreKeyCount") val kyberPreKeyCount: Int? = null,
)
