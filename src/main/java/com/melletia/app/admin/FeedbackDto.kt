/*
 * Gson model for one feedback entry, mapping snake_case JSON keys such as user_id and created_at
 * to camelCase properties; only id has no default when constructed in Kotlin.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class FeedbackDto(
    @SerializedName("id") val id: String,
    @SerializedName("user_id") val userId: String? = null,
    @SerializedName("username") val username: String? = null,
    @SerializedName("message") val message: String = "",
    @SerializedName("rating") val rating: Int? = null,
    @SerializedName("resolved") val resolved: Boolean = false,
    @SerializedName("created_at") val createdAt: String? = null
)
