package com.melletia.app.domain.model

// A search hit includes the conversation it came from.
data class MessageSearchResult(val message: Message, val conversationId: String, val conversationTitle: String?)
