/*
 * Holds display text for one API endpoint and its example snippets.
 */
package com.melletia.app.ui.screens.developer

/**
 * Only requestBody is optional, and it defaults to null.
 */
internal data class ApiEndpointDoc(
    val method: String,
    val path: String,
    val scope: String,
    val description: String,
    val requestBody: String? = null,
    val response: String,
    val curlSnippet: String,
    val kotlinSnippet: String,
)
