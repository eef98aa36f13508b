/*
 * Gson request body for creating an API key; scopes may be left null.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class ApiKeyCreateRequest(
    @SerializedName("name")
    val name: String,
    @SerializedName("scopes")
    val scopes: List<String>? = null
)
