/*
 * Maps a chat message from its wire DTO into the app model, copying all five fields unchanged by
 * position.
 */
package com.melletia.app.conference

data class ConferenceChatMessage(
    val id: String,
    val senderId: String,
    val senderName: String?,
    val text: String,
    val sentAt: String?,
) {
    companion object {
        fun fromDto(dto: ConferenceChatMessageDto): ConferenceChatMessage =
            ConferenceChatMessage(dto.id, dto.senderId, dto.senderName, dto.text, dto.sentAt)
    }
}
