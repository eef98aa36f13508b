/*
 * Derives a non-negative remaining amount and a ratio clamped to 0..1 from used and limit; a limit
 * of 0 or less gives ratio 0.
 */
package com.melletia.app.ui.screens.chat.components

data class MediaQuota(val used: Long = 0, val limit: Long = 0) {
    val remaining: Long get() = (limit - used).coerceAtLeast(0)
    val ratio: Float get() = if (limit <= 0) 0f else (used.toDouble() / limit.toDouble()).coerceIn(0.0, 1.0).toFloat()
}
