/*
 * Domain model of one conference participant, built from its wire DTO, with a display label.
 */
package com.melletia.app.conference

data class ConferenceParticipant(
    val userId: String,
    val username: String,
    val displayName: String?,
    val avatarUrl: String?,
    val isHost: Boolean,
    val isCoHost: Boolean,
    val micOn: Boolean,
    val cameraOn: Boolean,
    val handRaised: Boolean,
    val sharingScreen: Boolean,
    val role: String? = null
) {
    /**
     * Falls back to username when displayName is null, empty or whitespace only, so a displayName
     * of "  " shows the username.
     */
    val label: String get() = displayName?.takeIf { it.isNotBlank() } ?: username

    companion object {
        /**
         * Copies the DTO fields one to one, except mic and camera, which invert the muted flags:
         * isAudioMuted true gives micOn false.
         */
        fun fromDto(dto: ConferenceParticipantDto) = ConferenceParticipant(
            userId = dto.userId,
            username = dto.username,
            displayName = dto.displayName,
            avatarUrl = dto.avatarUrl,
            isHost = dto.isHost,
            isCoHost = dto.isCoHost,
            micOn = !dto.isAudioMuted,
            cameraOn = !dto.isVideoMuted,
            handRaised = dto.isHandRaised,
            sharingScreen = dto.isScreenSharing,
            role = dto.role
        )
    }
}
