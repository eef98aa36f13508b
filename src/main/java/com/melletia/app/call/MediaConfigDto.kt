package com.melletia.app.call

import com.google.gson.annotations.SerializedName

/**
 * Configuração de mídia (codecs, bitrate, resolução e taxa de quadros).
 */
data class MediaConfigDto(
    @SerializedName("audio_codec") val audioCodec: String? = null,
    @SerializedName("video_codec") val videoCodec: String? = null,
    @SerializedName("max_bitrate_kbps") val maxBitrateKbps: Int? = null,
    @SerializedName("resolution") val resolution: String? = null,
    @SerializedName("frame_rate") val frameRate: Int? = null,
)
