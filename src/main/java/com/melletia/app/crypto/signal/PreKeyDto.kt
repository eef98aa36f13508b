package com.melletia.app.crypto.signal

import com.google.gson.annotations.SerializedName

/** Pre-key pública (sem bytes de chave privada). */
data class PreKeyDto(
    @SerializedName("keyId") val keyId: Int,
    @SerializedName("publicKey") val publicKey: String,
)
