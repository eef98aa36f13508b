/*
 * Request body for regenerateKeys; reason is optional and defaults to null.
 */
package com.melletia.app.crypto.signal

import com.google.gson.annotations.SerializedName

data class RegenerateKeysRequest(
    @SerializedName("reason") val reason: String? = null
)
