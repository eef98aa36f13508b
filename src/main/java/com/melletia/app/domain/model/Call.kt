/*
 * Holds one call record; startedAt is nullable text, and duration is counted in seconds.
 */
package com.melletia.app.domain.model

data class Call(
    val id: String,
    val peerUserId: String,
    val peerLabel: String,
    val direction: CallDirection,
    val type: CallType,
    val outcome: CallOutcome,
    val durationSeconds: Long,
    val startedAt: String?
)
