package com.melletia.app.data.remote.dto

/** The email field also takes a username. */
data class LoginRequest(val email: String, val password: String)
