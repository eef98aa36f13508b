/*
 * Fades the landing logo in by animating its alpha to 1 over 600 ms.
 */
package com.melletia.app.ui.screens.landing

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

suspend fun animateLogoAlpha(logoAlpha: Animatable<Float, AnimationVector1D>) {
    // Returns only after the fade completes or the coroutine is cancelled.
    logoAlpha.animateTo(
        targetValue = 1f,
        animationSpec = tween(
            durationMillis = 600
        )
    )
}
