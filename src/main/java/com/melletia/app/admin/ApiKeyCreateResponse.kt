/*
 * Gson reply to key creation, pairing the returned key with its id.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class ApiKeyCreateResponse(
    @SerializedName("key")
    val key: String,
    @SerializedName("id")
    val id: String
)
