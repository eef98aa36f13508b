/*
 * Shows a warning strip above the chat once media usage reaches the warning ratio of a known
 * quota, and draws nothing otherwise. QuotaBanner reads limit, ratio, remaining and used from the
 * given MediaQuota. It switches to error colours and a shorter message when nothing remains. Byte
 * counts go through formatBytes before they reach the text.
 */
package com.melletia.app.ui.screens.chat.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

/** Uso a partir do qual o aviso de quota aparece. */
private const val QUOTA_WARNING_RATIO = 0.8f

/** Aviso de quota de media quase esgotada; nada com quota desconhecida (limite 0) ou abaixo de 80 %. */
@Composable
fun QuotaBanner(state: MediaQuota, modifier: Modifier = Modifier) {
    // The early return emits no UI at all, so callers can always place the banner. A limit of 0 or
    // below hides it whatever the ratio. With a positive limit, a ratio of 0.79 hides it and 0.8
    // shows it.
    if (state.limit <= 0 || state.ratio < QUOTA_WARNING_RATIO) return
    val cs = MaterialTheme.colorScheme
    // Only a remaining value of exactly 0 counts as full. Any positive remainder keeps the
    // tertiary "almost exhausted" look even at a ratio near 1.
    val full = state.remaining == 0L
    Column(
        modifier
            .fillMaxWidth()
            .background(if (full) cs.errorContainer else cs.tertiaryContainer)
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .testTag("chat_quota_banner"),
    ) {
        // The full message carries no figures. The warning message shows used and limit, both
        // formatted with the same binary units.
        Text(
            if (full) "Quota de media esgotada" else "Quota de media quase esgotada: ${formatBytes(state.used)} de ${formatBytes(state.limit)}",
            style = MaterialTheme.typography.bodySmall,
            color = if (full) cs.onErrorContainer else cs.onTertiaryContainer,
        )
        // Progress is passed as a lambda, so the bar reads state.ratio when it draws rather than
        // when this function composes.
        LinearProgressIndicator(progress = { state.ratio }, modifier = Modifier.fillMaxWidth().padding(top = 4.dp))
    }
}

/**
 * Uses binary units: 2^30 bytes for GB and 2^20 for MB. For example, 1_610_612_736 bytes gives
 * "1.5 GB". Below 1 MB, integer division truncates, so 1_500 bytes shows "1 KB" and 500 shows "0
 * KB". The decimal cases use String.format with the default locale, so the separator may be a
 * comma.
 */
private fun formatBytes(bytes: Long): String = when {
    bytes >= 1L shl 30 -> "%.1f GB".format(bytes / (1L shl 30).toDouble())
    bytes >= 1L shl 20 -> "%.1f MB".format(bytes / (1L shl 20).toDouble())
    else -> "${bytes / 1024} KB"
}
