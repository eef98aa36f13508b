/*
 * Slides the landing buttons into place by animating their vertical offset to 0 over 400 ms.
 */
package com.melletia.app.ui.screens.landing

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

suspend fun animateButtonsOffset(buttonsOffsetY: Animatable<Float, AnimationVector1D>) {
    // The start point is whatever value the caller last set; only the target is fixed.
    buttonsOffsetY.animateTo(
        targetValue = 0f,
        animationSpec = tween(
            durationMillis = 400
        )
    )
}
