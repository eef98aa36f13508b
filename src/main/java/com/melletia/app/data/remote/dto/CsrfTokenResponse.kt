/*
 * Holds the CSRF token string returned in one response body.
 */
package com.melletia.app.data.remote.dto

data class CsrfTokenResponse(val csrfToken: String)
