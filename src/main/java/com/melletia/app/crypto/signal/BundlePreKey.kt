/*
 * Gson model for one pre-key entry, mapping the JSON keyId and publicKey fields.
 */
package com.melletia.app.crypto.signal

import com.google.gson.annotations.SerializedName

data class BundlePreKey(
    @SerializedName("keyId")     val keyId: Int,
    @SerializedName("publicKey") val publicKey: String
)
