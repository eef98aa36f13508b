package com.melletia.app.ui.screens.contacts

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Formata um timestamp de "visto por último" de forma relativa e em português.
 * Função pura, com entrada em epoch-ms; devolve null para entrada nula ou no futuro.
 */
fun formatLastSeen(epochMs: Long?, now: Long = System.currentTimeMillis()): String? {
    if (epochMs == null) return null
    val diffMs = now - epochMs
    // A future timestamp, for example from clock skew, gives null rather than "agora".
    if (diffMs < 0) return null

    // Units truncate: 119 s gives "há 1 min", and 90 min gives "há 1 hora".
    val minutes = TimeUnit.MILLISECONDS.toMinutes(diffMs)
    if (minutes < 1) return "agora"
    if (minutes < 60) return "há $minutes min"

    val hours = TimeUnit.MILLISECONDS.toHours(diffMs)
    if (hours < 24) return "há $hours ${if (hours == 1L) "hora" else "horas"}"

    val days = TimeUnit.MILLISECONDS.toDays(diffMs)
    if (days < 7) return "há $days ${if (days == 1L) "dia" else "dias"}"

    // Uma semana ou mais: data absoluta.
    val formatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
        .withLocale(Locale("pt", "PT"))
        .withZone(ZoneId.systemDefault())
    // Uses the device's zone, so one instant can show a different day elsewhere.
    return formatter.format(Instant.ofEpochMilli(epochMs))
}
