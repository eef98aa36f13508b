/*
 * Fades the landing buttons in by animating the given alpha to 1 over 400 ms.
 */
package com.melletia.app.ui.screens.landing

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

suspend fun animateButtonsAlpha(buttonsAlpha: Animatable<Float, AnimationVector1D>) {
    // Suspends until the fade finishes, so callers can sequence work after it.
    buttonsAlpha.animateTo(
        targetValue = 1f,
        animationSpec = tween(
            durationMillis = 400
        )
    )
}
