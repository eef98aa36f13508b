/*
 * Rates a password from 0 to 4 and draws that rating as a four-segment bar with a text label
 * underneath. rememberPasswordStrength takes colors from the current theme and caches the result
 * of scorePassword. PasswordStrengthMeter calls it and fills one segment per point, using the
 * strength color. Unfilled segments are faded outlineVariant.
 */
package com.melletia.app.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Resultado simples de scoring.
 */
data class PasswordStrength(
    val score: Int,
    val label: String,
    val color: androidx.compose.ui.graphics.Color
)

@Composable
fun rememberPasswordStrength(password: String): PasswordStrength {
    val cs = MaterialTheme.colorScheme
    // cores derivadas do tema
    val weakColor = cs.error
    val mediumColor = cs.secondary
    val strongColor = cs.primary
    val veryStrongColor = cs.tertiary

    /**
     * The four colors come from cs, so keying on password and cs recomputes when either the text
     * or the theme changes.
     */
    return remember(password, cs) {
        scorePassword(password, weakColor, mediumColor, strongColor, veryStrongColor)
    }
}

private fun scorePassword(
    password: String,
    weakColor: androidx.compose.ui.graphics.Color,
    mediumColor: androidx.compose.ui.graphics.Color,
    strongColor: androidx.compose.ui.graphics.Color,
    veryStrongColor: androidx.compose.ui.graphics.Color
): PasswordStrength {
    // An empty password gives score 0 with a blank label and a transparent color, which the meter
    // never draws.
    if (password.isEmpty()) return PasswordStrength(0, "", Color.Transparent)

    // Up to four independent points. For example, "Abcdefgh1!" (length 10) gets +1 for length of
    // at least 8 and none for 12. It gets +1 for mixed case and +1 for a digit plus a symbol, so
    // it scores 3, "Forte", in strongColor.
    var score = 0
    // length bonuses
    if (password.length >= 8) score++
    if (password.length >= 12) score++
    // variety
    if (password.any { it.isLowerCase() } && password.any { it.isUpperCase() }) score++
    if (password.any { it.isDigit() } && password.any { !it.isLetterOrDigit() }) score++

    val label = when (score) {
        // Score 0 means a non-empty password shorter than 8 with neither pairing of character
        // classes; else only catches 4.
        0 -> "Muito fraca"
        1 -> "Fraca"
        2 -> "Razoável"
        3 -> "Forte"
        else -> "Muito forte"
    }

    val color = when (score) {
        // Scores 0 and 1 share the theme's error color.
        0, 1 -> weakColor
        2 -> mediumColor
        3 -> strongColor
        else -> veryStrongColor
    }

    return PasswordStrength(score, label, color)
}

@Composable
fun PasswordStrengthMeter(
    password: String,
    modifier: Modifier = Modifier
) {
    // This is called before the empty check, so the remember call runs on every recomposition.
    val strength = rememberPasswordStrength(password)
    if (password.isEmpty()) return // ocultar até usuário começar
    val cs = MaterialTheme.colorScheme

    val segments = 4
    // scorePassword already stays within 0..4, so filled equals the score.
    val filled = strength.score.coerceIn(0, segments)

    Column(modifier = modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top
        ) {
            for (i in 0 until segments) {
                // With score 2, segments 0 and 1 are active and segments 2 and 3 are faded.
                val active = i < filled
                val targetColor = if (active) strength.color else cs.outlineVariant
                // Only the alpha animates over 220 ms. The segment color switches immediately.
                val alpha by animateFloatAsState(
                    targetValue = if (active) 1f else 0.5f,
                    animationSpec = tween(durationMillis = 220),
                    label = "strength_alpha_$i"
                )
                // The empty Row serves as the bar. With weight(1f), the four segments split the
                // width left after three 6dp gaps equally.
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .height(6.dp)
                        .clip(RoundedCornerShape(3.dp))
                        .background(targetColor.copy(alpha = alpha)),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // segment filler (nada)
                }
            }
        }

        Spacer(Modifier.height(6.dp))
        Text(
            text = strength.label,
            color = strength.color,
            style = MaterialTheme.typography.labelSmall
        )
    }
}
