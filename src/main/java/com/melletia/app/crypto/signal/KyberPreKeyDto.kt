package com.melletia.app.crypto.signal

import com.google.gson.annotations.SerializedName

/**
 * Kyber prekey DTO: key id, public key and signature.
 */
data class KyberPreKeyDto(
    @SerializedName("keyId") val keyId: Int,
    @SerializedName("publicKey") val publicKey: String,
    @SerializedName("signature") val signature: String
)
