package com.melletia.app.data.remote.dto

// ---------------------------------------------------------------------------
// Reactions
// ---------------------------------------------------------------------------

data class ReactionDto(
    val emoji: String,
    val count: Int = 0,
    val users: List<String>? = null
)
