/*
 * Holds the joined conference plus an optional LiveKit token, server URL and ICE server list, each
 * of which may be null; Gson maps the snake_case keys.
 */
package com.melletia.app.conference

import com.google.gson.annotations.SerializedName

data class JoinConferenceResponse(
    val conference: ConferenceDto,
    @SerializedName("livekit_token") val livekitToken: String? = null,
    @SerializedName("livekit_url") val livekitUrl: String? = null,
    @SerializedName("iceServers") val iceServers: List<ConferenceIceServerDto>? = null,
)
