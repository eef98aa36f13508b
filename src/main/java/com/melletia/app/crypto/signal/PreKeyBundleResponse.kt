package com.melletia.app.crypto.signal

import com.google.gson.annotations.SerializedName

/**
 * Pre-key bundle de um dispositivo, incluindo o deviceId.
 */
data class PreKeyBundleResponse(
    @SerializedName("registrationId") val registrationId: Int,
    @SerializedName("deviceId") val deviceId: Int,
    @SerializedName("identityKey") val identityKey: String,
    @SerializedName("signedPreKey") val signedPreKey: BundleSignedPreKey,
    @SerializedName("preKey") val preKey: BundlePreKey?,
    @SerializedName("kyberPreKeyId") val kyberPreKeyId: Int? = null,
    @SerializedName("kyberPreKeyPublic") val kyberPreKeyPublic: String? = null,
    @SerializedName("kyberPreKeySignature") val kyberPreKeySignature: String? = null,
)
