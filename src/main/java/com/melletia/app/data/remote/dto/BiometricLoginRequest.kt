/*
 * Pairs an email with a token; both are required non-null strings.
 */
package com.melletia.app.data.remote.dto

data class BiometricLoginRequest(
    val email: String,
    val token: String
)
