/*
 * Holds one signed pre-key for the key upload; Gson writes each field under the JSON name given in
 * its annotation.
 */
package com.melletia.app.crypto.signal

import com.google.gson.annotations.SerializedName

data class SignedPreKeyDto(
    @SerializedName("keyId") val keyId: Int,
    @SerializedName("publicKey") val publicKey: String,
    @SerializedName("signature") val signature: String,
    @SerializedName("timestamp") val timestamp: Long,
)
