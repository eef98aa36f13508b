package com.melletia.app.data.remote.dto

// ---------------------------------------------------------------------------
// Auth
// ---------------------------------------------------------------------------

data class RegisterRequest(
    val username: String,
    val email: String? = null,
    val password: String,
    val displayName: String? = null
)
