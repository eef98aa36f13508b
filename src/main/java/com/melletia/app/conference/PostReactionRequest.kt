/*
 * Request body carrying a single emoji string for a reaction.
 */
package com.melletia.app.conference

data class PostReactionRequest(val emoji: String)
