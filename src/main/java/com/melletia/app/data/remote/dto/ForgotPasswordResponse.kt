/*
 * Holds the server's optional reply text, or null when the reply has none.
 */
package com.melletia.app.data.remote.dto

data class ForgotPasswordResponse(val message: String? = null)
