/*
 * Starts the landing buttons' entrance after a short pause, running their slide and fade
 * animations side by side.
 */
package com.melletia.app.ui.screens.landing

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

suspend fun CoroutineScope.revealButtons(
    buttonsOffsetY: Animatable<Float, AnimationVector1D>,
    buttonsAlpha: Animatable<Float, AnimationVector1D>
) {
    delay(200)

    // Both animations are launched in the receiver scope, so this returns right away while they
    // run together.
    launch { animateButtonsOffset(buttonsOffsetY) }
    launch { animateButtonsAlpha(buttonsAlpha) }
}
