/*
 * Pairs a temporary token with a two-factor code; both are required strings.
 */
package com.melletia.app.data.remote.dto

data class Validate2FARequest(
    val tempToken: String,
    val code: String
)
