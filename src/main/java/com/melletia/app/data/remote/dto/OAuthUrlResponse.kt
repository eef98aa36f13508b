/*
 * Holds the URL to open for an OAuth sign-in, or null.
 */
package com.melletia.app.data.remote.dto

data class OAuthUrlResponse(val url: String? = null)
