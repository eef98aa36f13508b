/*
 * Holds an optional message string, or null when the response omits it.
 */
package com.melletia.app.data.remote.dto

data class MessageResponse(val message: String? = null)
