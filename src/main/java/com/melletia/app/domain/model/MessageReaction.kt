package com.melletia.app.domain.model

/**
 * mine defaults to false, so reactions built without it count as not the user's own.
 */
data class MessageReaction(val emoji: String, val count: Int, val mine: Boolean = false)
