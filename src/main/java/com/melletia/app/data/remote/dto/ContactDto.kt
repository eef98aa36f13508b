/*
 * Holds one contact read from JSON, with Gson mapping the snake_case keys named in SerializedName
 * onto these properties.
 */
package com.melletia.app.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Only id and username are declared non-null; the flags default to false and the rest are
 * nullable.
 */
data class ContactDto(
    val id: String,
    val username: String,
    val email: String? = null,
    @SerializedName("display_name") val displayName: String? = null,
    @SerializedName("avatar_url") val avatarUrl: String? = null,
    @SerializedName("is_favorite") val isFavorite: Boolean = false,
    @SerializedName("is_blocked") val isBlocked: Boolean = false,
    val nickname: String? = null,
    @SerializedName("added_at") val addedAt: String? = null,
    @SerializedName("last_seen_ms") val lastSeenMs: Long? = null
)
