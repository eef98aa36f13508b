/*
 * Converts a raw status string to a conference status, matching case-insensitively and falling
 * back to UNKNOWN for null or unrecognised text.
 */
package com.melletia.app.conference

enum class ConferenceStatus {
    SCHEDULED,
    LIVE,
    ENDED,
    UNKNOWN,
    ;

    companion object {
        fun parse(raw: String?): ConferenceStatus =
            when (raw?.lowercase()) {
                "scheduled" -> SCHEDULED
                "live" -> LIVE
                "ended" -> ENDED
                else -> UNKNOWN
            }
    }
}
