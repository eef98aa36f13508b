/*
 * Outgoing socket messages the app can request: typing start and stop for a conversation, a read
 * receipt for a message, and a presence query.
 */
package com.melletia.app.socket

sealed class SocketOutEvent {
    data class TypingStart(val conversationId: String) : SocketOutEvent()
    data class TypingStop(val conversationId: String) : SocketOutEvent()
    data class MarkRead(val messageId: String) : SocketOutEvent()
    data object PresenceRequest : SocketOutEvent()
}
