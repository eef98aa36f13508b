package com.melletia.app.domain.model

/**
 * mine defaults to false, so reactions built without it count as not the user's own. users are the
 * ids of those who reacted, kept so the reaction can be stored again as it is.
 */
data class MessageReaction(val emoji: String, val count: Int, val mine: Boolean = false, val users: List<String> = emptyList())
