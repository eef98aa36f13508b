package com.melletia.app.profile

data class SessionDto(
    val id: String,
    val device: String? = null,
    val ip: String? = null,
    val location: String? = null,
    val lastActiveAt: String? = null,
    val current: Boolean = false,
)
