/*
 * Grades connection quality; bars turns each grade into a count from 3 down to 0, with LOST and
 * UNKNOWN both giving 0.
 */
package com.melletia.app.conference

enum class MelletiaConnectionQuality {
    EXCELLENT, GOOD, POOR, LOST, UNKNOWN;

    val bars: Int get() = when (this) {
        EXCELLENT -> 3
        GOOD      -> 2
        POOR      -> 1
        LOST, UNKNOWN -> 0
    }
}
