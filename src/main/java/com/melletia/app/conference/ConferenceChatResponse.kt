/*
 * Gson body of the chat listing, holding raw message DTOs.
 */
package com.melletia.app.conference

data class ConferenceChatResponse(val messages: List<ConferenceChatMessageDto>)
