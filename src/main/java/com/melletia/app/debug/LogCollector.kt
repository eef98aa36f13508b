package com.melletia.app.debug

import android.util.Log
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.collections.ArrayDeque
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Collects log messages in-memory so they can be displayed inside the app.
 *
 * Messages are stored in a capped ring buffer ([CAPACITY] entries) and
 * exposed via a [StateFlow] so the UI can observe changes reactively.
 */
class LogCollector {

    private val buffer = ArrayDeque<LogEntry>(CAPACITY)

    private val _logs = MutableStateFlow<List<LogEntry>>(emptyList())
    val logs: StateFlow<List<LogEntry>> = _logs.asStateFlow()

    // ------------------------------------------------------------------
    // Public API
    // ------------------------------------------------------------------

    fun log(level: Int, tag: String, message: String, throwable: Throwable? = null) {
        // A throwable's stack trace is appended to the message after a newline.
        val fullMessage = throwable?.let { "$message\n${Log.getStackTraceString(it)}" } ?: message
        val entry = LogEntry(
            timestamp = System.currentTimeMillis(),
            level = level,
            tag = tag,
            message = fullMessage
        )
        val snapshot: List<LogEntry>
        // Eviction, append and copy share one lock, so no caller sees the buffer between
        // removeFirst and addLast.
        synchronized(buffer) {
            // At capacity the oldest entry goes first, so size never exceeds CAPACITY; the 1001st
            // entry evicts the first.
            if (buffer.size >= CAPACITY) buffer.removeFirst()
            buffer.addLast(entry)
            snapshot = buffer.toList()
        }
        _logs.value = snapshot
    }

    /** Removes all stored log entries. */
    fun clear() {
        synchronized(buffer) {
            buffer.clear()
        }
        _logs.value = emptyList()
    }

    // ------------------------------------------------------------------
    // Convenience shortcuts identical to android.util.Log API
    // ------------------------------------------------------------------

    fun v(tag: String, message: String, t: Throwable? = null) = log(Log.VERBOSE, tag, message, t)
    fun d(tag: String, message: String, t: Throwable? = null) = log(Log.DEBUG, tag, message, t)
    fun i(tag: String, message: String, t: Throwable? = null) = log(Log.INFO, tag, message, t)
    fun w(tag: String, message: String, t: Throwable? = null) = log(Log.WARN, tag, message, t)
    fun e(tag: String, message: String, t: Throwable? = null) = log(Log.ERROR, tag, message, t)

    // ------------------------------------------------------------------
    // Sharing / debug
    // ------------------------------------------------------------------

    /** Formats a single entry for display. */
    fun format(entry: LogEntry): String {
        val ts = TIMESTAMP_FORMAT.get()!!.format(entry.timestamp)
        return "$ts ${entry.levelLabel}/${entry.tag}: ${entry.message}"
    }

    /** Returns a plain-text representation of all current log entries. */
    fun dumpAsText(): String {
        return buildString {
            // Reads the last published snapshot rather than the buffer, so no lock is taken.
            _logs.value.forEach { entry ->
                append(format(entry)).append('\n')
            }
        }
    }

    companion object {
        /** Maximum number of log entries retained in memory. */
        const val CAPACITY = 1000

        @Volatile
        internal var instance: LogCollector? = null

        /**
         * SimpleDateFormat is not thread-safe, so each thread gets its own; Locale.ROOT keeps
         * output independent of the device locale.
         */
        private val TIMESTAMP_FORMAT = object : ThreadLocal<SimpleDateFormat>() {
            override fun initialValue() =
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT)
        }
    }
}
