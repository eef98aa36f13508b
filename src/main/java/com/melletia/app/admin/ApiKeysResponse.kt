/*
 * Gson model of the key list reply, carrying the keys and a list of valid scope names.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class ApiKeysResponse(
    @SerializedName("keys")
    val keys: List<ApiKeyDto> = emptyList(),
    @SerializedName("validScopes")
    val validScopes: List<String> = emptyList()
)
