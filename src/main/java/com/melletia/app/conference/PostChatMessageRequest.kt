package com.melletia.app.conference

/**
 * Body of `POST conferences/{id}/chat`; the key is text, as in the chat messages the server
 * returns.
 */
data class PostChatMessageRequest(val text: String)
