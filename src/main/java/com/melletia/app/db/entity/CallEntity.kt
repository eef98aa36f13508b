package com.melletia.app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A null startedAt means no start time is stored for the call.
 */
@Entity(tableName = "calls")
data class CallEntity(
    @PrimaryKey val id: String,

    // Display label for the other party of the call.
    val peerLabel: String,

    val direction: String,

    val type: String,

    val outcome: String,

    /** Duration in seconds. */
    val durationSeconds: Long,

    val startedAt: Long?,
)
