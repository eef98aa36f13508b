/*
 * Gson model of one ICE server entry: a required URL list, with username and credential optional
 * and null by default.
 */
package com.melletia.app.call

import com.google.gson.annotations.SerializedName

data class IceServerDto(
    @SerializedName("urls") val urls: List<String>,
    @SerializedName("username") val username: String? = null,
    @SerializedName("credential") val credential: String? = null
)
