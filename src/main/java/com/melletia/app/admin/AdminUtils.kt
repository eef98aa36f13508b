/*
 * Holds the admin screens' fixed lookup tables and text formatters in one stateless object. The
 * maps turn raw lowercase codes, such as tier, flag, roadmap status and action keys, into
 * Portuguese display labels. The tab lists and colour palettes are plain constant data. The
 * formatters are pure functions of their argument. formatQuotaLimit passes positive quotas on to
 * formatBytes, and the others stand alone.
 */
package com.melletia.app.admin

import java.util.Locale
import kotlin.math.roundToLong

// ─── Labels & Constants ─────────────────────────────────────────────────────

object AdminUtils {
    /**
     * Keyed by the lowercase tier code; an unknown code gets null from the map lookup.
     */
    val TIER_LABELS = mapOf(
        "free" to "Gratuito",
        "basic" to "Basico",
        "pro" to "Profissional",
        "enterprise" to "Empresa",
    )

    /** All navigation tabs. */
    val TAB_LABELS = listOf(
        "Resumo", "Utilizadores", "Planos",
        "Flags", "Roadmap", "Feedback", "Logs", "Backups",
    )

    /** Navigation tabs grouped by section. */
    val TAB_GROUPS = mapOf(
        "Geral" to listOf("Resumo", "Utilizadores"),
        "Configuracao" to listOf("Planos", "Flags"),
        "Produto" to listOf("Roadmap", "Feedback"),
        "Sistema" to listOf("Logs", "Backups"),
    )

    /**
     * These keys match those of FLAG_IMPACT one for one.
     */
    val FLAG_LABELS = mapOf(
        "chat_enabled" to "Chat",
        "calls_enabled" to "Chamadas",
        "video_enabled" to "Video",
        "groups_enabled" to "Grupos",
        "stories_enabled" to "Stories",
        "payments_enabled" to "Pagamentos",
        "ai_enabled" to "Inteligencia Artificial",
        "e2ee_enabled" to "Encriptacao ponta-a-ponta",
    )

    /**
     * Impact rating per flag, each value one of alto, medio or baixo.
     */
    val FLAG_IMPACT = mapOf(
        "chat_enabled" to "alto",
        "calls_enabled" to "alto",
        "video_enabled" to "medio",
        "groups_enabled" to "medio",
        "stories_enabled" to "baixo",
        "payments_enabled" to "alto",
        "ai_enabled" to "medio",
        "e2ee_enabled" to "alto",
    )

    val ROADMAP_STATUS_LABELS = mapOf(
        "planned" to "Planeado",
        "in_progress" to "Em progresso",
        "completed" to "Concluido",
        "cancelled" to "Cancelado",
        "on_hold" to "Em espera",
    )

    val ACTION_LABELS = mapOf(
        "create" to "Criacao",
        "update" to "Actualizacao",
        "delete" to "Eliminacao",
        "login" to "Inicio de sessao",
        "logout" to "Fim de sessao",
        "ban" to "Banimento",
        "unban" to "Desbanimento",
        "upgrade" to "Upgrade",
        "downgrade" to "Downgrade",
        "backup" to "Backup",
        "restore" to "Restauro",
    )

    /** Hex color palette for chart series. */
    val CHART_COLORS = listOf(
        "#6366F1", "#8B5CF6", "#EC4899",
        "#F43F5E", "#F97316", "#EAB308",
        "#22C55E", "#06B6D4", "#3B82F6",
        "#A855F7",
    )

    // ─── Severity colors ────────────────────────────────────────────────────

    /** Hex colors per severity level. */
    val SEVERITY_COLORS = mapOf(
        "info" to "#3B82F6",
        "warning" to "#F59E0B",
        "error" to "#EF4444",
        "critical" to "#DC2626",
        "success" to "#22C55E",
    )

    // ─── Formatters ────────────────────────────────────────────────────────

    fun formatNumber(value: Long): String {
        // Locale.FRANCE groups thousands with a non-breaking or narrow no-break space, and both
        // are swapped for plain spaces, so 1234567 gives "1 234 567".
        return String.format(java.util.Locale.FRANCE, "%,d", value).replace('\u00a0', ' ').replace('\u202f', ' ')
    }

    fun formatDuration(seconds: Long): String {
        // Negative input short-circuits to "0s"; zero falls through and also yields "0s".
        if (seconds < 0) return "0s"
        val h = seconds / 3600
        val m = (seconds % 3600) / 60
        val s = seconds % 60
        // Hours and minutes appear only when non-zero, but seconds always do, so 3725 gives "1h 2m
        // 5s" and 3600 gives "1h 0s".
        return buildString {
            if (h > 0) append("${h}h ")
            if (m > 0) append("${m}m ")
            append("${s}s")
        }.trim()
    }

    fun formatQuotaLimit(bytes: Long?): String {
        // Null, zero and negative quotas all read as unlimited.
        if (bytes == null || bytes <= 0) return "Ilimitado"
        return formatBytes(bytes)
    }

    /** Formats a delta with a sign prefix. */
    fun formatDelta(value: Number): String {
        val d = value.toDouble()
        // Zero counts as positive and gets a plus; negatives keep the minus that the number itself
        // prints.
        val prefix = if (d >= 0) "+" else ""
        // Whole values print without decimals, so 2.0 gives "+2"; others get one decimal with a
        // dot, so 2.34 gives "+2.3".
        return if (d == d.roundToLong().toDouble()) {
            "$prefix${d.roundToLong()}"
        } else {
            String.format(Locale.US, "$prefix%.1f", d)
        }
    }

    fun formatBytes(bytes: Long): String {
        // Scaling works on the magnitude and the sign is reattached at the end, so -1536 gives
        // "-1.5 KB".
        val absBytes = Math.abs(bytes)
        val units = listOf("B", "KB", "MB", "GB", "TB", "PB")
        var value = absBytes.toDouble()
        var unitIndex = 0
        // Below 1024 the raw count prints unscaled with its own sign, as in "-500 B".
        if (absBytes < 1024L) return "$bytes B"
        // Divides by 1024 until the value drops under 1024 or PB is reached, so anything larger
        // stays in PB.
        while (value >= 1024.0 && unitIndex < units.size - 1) {
            value /= 1024.0
            unitIndex++
        }
        val sign = if (bytes < 0) "-" else ""
        // Exact results drop the decimal, so 1048576 gives "1 MB".
        return if (value == value.roundToLong().toDouble()) {
            "$sign${value.roundToLong()} ${units[unitIndex]}"
        } else {
            String.format(Locale.US, "$sign%.1f %s", value, units[unitIndex])
        }
    }
}
