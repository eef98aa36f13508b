/*
 * Wraps a Google ID token string as a single idToken field.
 */
package com.melletia.app.data.remote.dto

data class GoogleIdTokenRequest(val idToken: String)
