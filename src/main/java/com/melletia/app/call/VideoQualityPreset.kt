package com.melletia.app.call

/**
 * Video quality preset used for outbound camera capture.
 *
 * `AUTO` resolves to the `HIGH` profile.
 */
enum class VideoQualityPreset {
    LOW,
    MEDIUM,
    HIGH,
    AUTO;

    /** Capture dimensions in pixels, target fps and bitrate cap. */
    data class Resolved(
        val width: Int,
        val height: Int,
        val fps: Int,
        val maxBitrateBps: Int,
    )

    /**
     * LOW and MEDIUM are 4:3 (320x240, 640x480), while HIGH and AUTO are 16:9 at 1280x720.
     */
    fun resolved(): Resolved = when (this) {
        LOW -> Resolved(320, 240, 15, 128_000)
        MEDIUM -> Resolved(640, 480, 24, 512_000)
        HIGH, AUTO -> Resolved(1280, 720, 30, 2_000_000)
    }
}
