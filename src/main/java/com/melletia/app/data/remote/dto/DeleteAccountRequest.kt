/*
 * Request body with a password and an optional code, null by default.
 */
package com.melletia.app.data.remote.dto

data class DeleteAccountRequest(val password: String, val code: String? = null)
