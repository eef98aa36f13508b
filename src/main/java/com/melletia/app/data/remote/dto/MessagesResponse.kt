/*
 * Holds a list of messages, which is null when the key is missing.
 */
package com.melletia.app.data.remote.dto

data class MessagesResponse(val messages: List<MessageDto>? = null)
