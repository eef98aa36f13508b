package com.melletia.app.profile

data class UserProfileDto(
    val id: String,
    val username: String,
    val displayName: String? = null,
    val email: String? = null,
    val avatarUrl: String? = null,
)
