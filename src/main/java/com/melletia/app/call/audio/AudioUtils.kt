package com.melletia.app.call.audio

import kotlin.math.pow

/**
 * Example: 1.0 gives 0 dB, 0.5 about -6.02 dB, 0.1 gives -20 dB.
 */
object AudioUtils {
    /**
     * Decide se um som de notificação pode ser tocado: só quando está ativo e o utilizador está desbloqueado.
     */
    fun shouldPlayNotificationSound(enabled: Boolean, unlocked: Boolean): Boolean = enabled && unlocked

    fun linearToDecibels(linear: Float): Float {
        // Zero or negative input gives negative infinity, which decibelsToLinear maps back to 0.
        if (linear <= 0f) return Float.NEGATIVE_INFINITY
        return 20f * kotlin.math.log10(linear.toDouble()).toFloat()
    }

    fun decibelsToLinear(db: Float): Float {
        if (db == Float.NEGATIVE_INFINITY) return 0f
        return 10.0.pow((db / 20f).toDouble()).toFloat()
    }

    /**
     * Progress 0 gives start and 1 gives end; values outside 0..1 extrapolate.
     */
    fun linearFade(start: Float, end: Float, progress: Float): Float =
            start + ((end - start) * progress)
}
