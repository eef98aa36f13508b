/*
 * Holds the app-side model of a conference and converts a ConferenceDto into it, copying most
 * fields one to one. Because fromDto is the single conversion point, any field added to the DTO
 * must also be mapped there.
 */
package com.melletia.app.conference

data class Conference(
    val id: String,
    val slug: String,
    val name: String,
    val description: String?,
    val hostId: String?,
    val hostName: String?,
    val isLocked: Boolean,
    val waitingRoomEnabled: Boolean,
    val participantCount: Int,
    val status: ConferenceStatus,
    val recordingActive: Boolean,
    val livekitRoom: String?,
    val isE2eeEnabled: Boolean = false,
    val date: String = "",
    val time: String? = null,
    val role: String? = null,
    val endReason: String? = null,
    val activeCallId: String? = null,
    val inviteToken: String? = null,
) {
    companion object {
        /**
         * Status is not copied directly but goes through ConferenceStatus.parse. A null date
         * becomes an empty string via orEmpty, so date is never null in the model.
         */
        fun fromDto(dto: ConferenceDto): Conference = Conference(
            id = dto.id,
            slug = dto.slug,
            name = dto.name,
            description = dto.description,
            hostId = dto.hostId,
            hostName = dto.hostName,
            isLocked = dto.isLocked,
            waitingRoomEnabled = dto.waitingRoomEnabled,
            participantCount = dto.participantCount,
            status = ConferenceStatus.parse(dto.status),
            recordingActive = dto.recordingActive,
            livekitRoom = dto.livekitRoom,
            isE2eeEnabled = dto.isE2eeEnabled,
            date = dto.date.orEmpty(),
            time = dto.time,
            role = dto.role,
            endReason = dto.endReason,
            activeCallId = dto.activeCallId,
            inviteToken = dto.inviteToken,
        )
    }
}
