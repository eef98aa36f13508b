/*
 * Holds the created message, or null when the response omits it.
 */
package com.melletia.app.data.remote.dto

data class SendMessageResponse(val message: MessageDto? = null)
