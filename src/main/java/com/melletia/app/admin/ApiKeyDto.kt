/*
 * Gson model of one listed API key: id, optional name and prefix, scopes, an active flag, and
 * timestamps kept as raw strings.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class ApiKeyDto(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val label: String? = null,
    @SerializedName("prefix")
    val prefix: String? = null,
    @SerializedName("scopes")
    val scopes: List<String> = emptyList(),
    @SerializedName("isActive")
    val isActive: Boolean = true,
    @SerializedName("lastUsedAt")
    val lastUsedAt: String? = null,
    @SerializedName("createdAt")
    val createdAt: String? = null
)
