/*
 * Holds a forward result, a count and messages, each nullable when absent.
 */
package com.melletia.app.data.remote.dto

data class ForwardMessageResponse(
    val forwarded: Int? = null,
    val messages: List<MessageDto>? = null,
)
