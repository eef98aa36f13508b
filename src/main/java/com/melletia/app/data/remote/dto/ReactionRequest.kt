/*
 * Carries a single emoji string as the whole body of a reaction request.
 */
package com.melletia.app.data.remote.dto

data class ReactionRequest(
    val emoji: String
)
