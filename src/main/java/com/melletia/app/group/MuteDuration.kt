package com.melletia.app.group

/**
 * Opções de duração de mute, com a duração em millis ([PERMANENT] usa 0).
 */
enum class MuteDuration(val label: String, val durationMs: Long) {
    ONE_HOUR("1 hora", 3_600_000L),
    EIGHT_HOURS("8 horas", 28_800_000L),
    /**
     * 7 × 24 × 3,600,000 = 604,800,000 ms, one week.
     */
    ONE_WEEK("1 semana", 7L * 24 * 3_600_000L),
    PERMANENT("Permanente", 0L),
}
