/*
 * Gson model for a signed pre-key, mapping the JSON keyId, publicKey and signature fields.
 */
package com.melletia.app.crypto.signal

import com.google.gson.annotations.SerializedName

data class BundleSignedPreKey(
    @SerializedName("keyId")     val keyId: Int,
    @SerializedName("publicKey") val publicKey: String,
    @SerializedName("signature") val signature: String
)
