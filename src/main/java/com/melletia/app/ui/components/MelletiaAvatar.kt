/*
 * Draws a circular avatar tinted by a color picked from a hash of the label, showing the label's
 * first letter unless a non-blank URL loads as an image. Both paths share one sized, clipped,
 * tinted modifier, and the initials' text color is chosen from that tint's luminance.
 */
package com.melletia.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.SubcomposeAsyncImage
import kotlin.math.abs

/**
 * Avatar circular: muestra la imagen remota si hay `avatarUrl`, con iniciales como
 * fallback (carga, error o sin URL) y tinte por nombre.
 */
@Composable
fun MelletiaAvatar(
    label: String,
    modifier: Modifier = Modifier,
    size: Dp = 48.dp,
    avatarUrl: String? = null,
) {
    val cs = MaterialTheme.colorScheme
    val palette = listOf(
        cs.primary,
        cs.tertiary,
        cs.secondary,
        cs.primaryContainer,
        cs.secondaryContainer
    )
    // Kotlin's remainder keeps the hash's sign, so abs maps it into 0 to 4; a hash of -7 gives -7
    // % 5 = -2, which becomes index 2.
    val bg = palette[abs(label.hashCode() % palette.size)].copy(alpha = 0.85f)
    // An empty label shows "?".
    val initials = label.firstOrNull()?.toString()?.uppercase() ?: "?"

    // Clipping before the background makes the tint fill only the circle.
    val avatarModifier = modifier
        .size(size)
        .clip(CircleShape)
        .background(bg)

    if (avatarUrl.isNullOrBlank()) {
        InitialsBox(avatarModifier, initials, bg)
        return
    }

    SubcomposeAsyncImage(
        model = avatarUrl,
        contentDescription = null,
        modifier = avatarModifier,
        loading = { InitialsBox(Modifier, initials, bg) },
        error = { InitialsBox(Modifier, initials, bg) },
        contentScale = ContentScale.Crop
    )
}

@Composable
private fun InitialsBox(modifier: Modifier, initials: String, bg: Color) {
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Text(
            text = initials,
            color = pickForeground(bg),
            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
        )
    }
}

/**
 * Elige blanco o un tono casi negro según la luminancia del fondo para lograr contraste.
 */
private fun pickForeground(bg: Color): Color {
    val luminance = (0.2126f * bg.red + 0.7152f * bg.green + 0.0722f * bg.blue)
    // Pure red gives 0.2126, below 0.55, so its text is white.
    return if (luminance < 0.55f) Color.White else Color(0xFF19130E)
}
