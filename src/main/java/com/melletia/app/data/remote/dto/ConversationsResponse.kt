/*
 * Wraps the list of conversations returned in one response body.
 */
package com.melletia.app.data.remote.dto

data class ConversationsResponse(val conversations: List<ConversationDto>)
