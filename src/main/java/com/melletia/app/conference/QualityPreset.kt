/*
 * Video quality presets that pair a user-facing label and summary with capture width, height,
 * frame rate and video and audio bitrate caps.
 */
package com.melletia.app.conference

enum class QualityPreset(val label: String, val description: String, val width: Int, val height: Int, val fps: Int, val maxBitrateVideo: Int, val maxBitrateAudio: Int) {
    LOW("Baixa", "240p · 15fps", 320, 240, 15, 300_000, 32_000),
    MEDIUM("Média", "480p · 24fps", 640, 480, 24, 1_000_000, 64_000),
    HIGH("Alta", "720p · 30fps", 1280, 720, 30, 2_500_000, 128_000),
    /**
     * All numeric fields of AUTO are zero, so it carries no fixed capture settings.
     */
    AUTO("Automática", "Ajusta conforme a rede", 0, 0, 0, 0, 0)
}
