package com.melletia.app.debug

import android.util.Log

/**
 * Represents a single log entry captured by [LogCollector].
 */
data class LogEntry(
    val timestamp: Long,
    val level: Int,         // android.util.Log.VERBOSE etc.
    val tag: String,
    val message: String
) {
    /** Human-readable level label (V/D/I/W/E). */
    val levelLabel: String
        get() = when (level) {
            // Levels outside VERBOSE to ERROR, such as Log.ASSERT, get "?".
            Log.VERBOSE -> "V"
            Log.DEBUG -> "D"
            Log.INFO -> "I"
            Log.WARN -> "W"
            Log.ERROR -> "E"
            else -> "?"
        }
}
