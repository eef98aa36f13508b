/*
 * Holds an optional message and an optional reaction list, both defaulting to null.
 */
package com.melletia.app.data.remote.dto

data class ReactionResponse(
    val message: MessageDto? = null,
    val reactions: List<ReactionDto>? = null
)
