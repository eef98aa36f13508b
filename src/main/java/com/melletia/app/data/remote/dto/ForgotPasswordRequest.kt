/*
 * Wraps the email address that a password reset is requested for.
 */
package com.melletia.app.data.remote.dto

data class ForgotPasswordRequest(val email: String)
