package com.melletia.app.data.remote.dto

/**
 * All fields are nullable and default to null.
 */
data class AuthResponse(
    val token: String? = null,
    val user: UserDto? = null,
    val deviceId: String? = null,
    val requiresTOTP: Boolean? = null,
    val tempToken: String? = null,
    val warning: String? = null
)
