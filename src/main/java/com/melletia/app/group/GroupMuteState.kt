/*
 * Mute snapshot; isEffectivelyMuted treats expiresAt 0 as permanent and otherwise compares it
 * against the supplied clock.
 */
package com.melletia.app.group

data class GroupMuteState(
    val muted: Boolean = false,
    val expiresAt: Long = 0L
) {
    fun isEffectivelyMuted(nowMs: Long = System.currentTimeMillis()): Boolean =
        when {
            !muted -> false
            expiresAt == 0L -> true
            else -> nowMs < expiresAt
        }
}
