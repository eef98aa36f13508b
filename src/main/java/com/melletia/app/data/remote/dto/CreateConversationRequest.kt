/*
 * Request body carrying the participant ids for a new conversation.
 */
package com.melletia.app.data.remote.dto

data class CreateConversationRequest(val participantIds: List<String>)
