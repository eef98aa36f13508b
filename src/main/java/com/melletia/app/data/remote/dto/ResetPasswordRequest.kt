/*
 * Bundles a token, a code and a new password, all three declared non-null.
 */
package com.melletia.app.data.remote.dto

data class ResetPasswordRequest(
    val token: String,
    val code: String,
    val newPassword: String
)
