/*
 * Wraps the single conversation object returned under a conversation key.
 */
package com.melletia.app.data.remote.dto

data class CreateConversationResponse(val conversation: ConversationDto)
