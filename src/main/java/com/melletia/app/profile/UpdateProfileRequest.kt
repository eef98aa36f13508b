package com.melletia.app.profile

/** Null fields are left out of the JSON, so the server keeps those values. */
data class UpdateProfileRequest(
    val displayName: String? = null,
    val email: String? = null,
    val avatarUrl: String? = null,
)
