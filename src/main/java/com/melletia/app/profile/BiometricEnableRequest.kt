/*
 * Gson request body carrying a public key, sent by ProfileApi.enableBiometric.
 */
package com.melletia.app.profile

import com.google.gson.annotations.SerializedName

data class BiometricEnableRequest(
    @SerializedName("public_key") val publicKey: String,
)
