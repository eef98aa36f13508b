/*
 * Models a closed set of conference room events as a sealed interface with immutable data-class
 * variants, so a `when` over a ConferenceSocketEvent can be exhaustive without an else branch, and
 * adding a variant makes such `when` expressions fail to compile until they handle it. Being data
 * classes, the variants compare by value and have generated copy and toString. Only
 * ParticipantUpdate, MuteAll, RecordingStarted and RecordingStopped lack a userId, and
 * ParticipantUpdate's four Boolean? flags let one event change some states while leaving others
 * untouched.
 */
package com.melletia.app.conference

/**
 * 房间级会议事件的密封类型。
 *
 * 所有事件都携带 [conferenceId]，用于标识事件所属的会议房间。
 */
sealed interface ConferenceSocketEvent {
    /**
     * Every variant overrides this as a constructor property, so code holding only the base type
     * can read the room id without first matching on the concrete variant.
     */
    val conferenceId: String

    /**
     * 有人加入房间。
     * 携带用户名（可能为 null）。
     */
    data class ParticipantJoined(
        override val conferenceId: String,
        val userId: String,
        val username: String?,
    ) : ConferenceSocketEvent

    /** 有人离开房间。 */
    data class ParticipantLeft(
        override val conferenceId: String,
        val userId: String,
    ) : ConferenceSocketEvent

    /**
     * 单个参会者的状态变更（麦克风/摄像头/举手/共享屏幕）。
     * 未携带的字段为 null。
     */
    data class ParticipantUpdate(
        override val conferenceId: String,
        val userId: String,
        val micOn: Boolean?,
        val cameraOn: Boolean?,
        val handRaised: Boolean?,
        val sharingScreen: Boolean?,
    ) : ConferenceSocketEvent

    /** 房间内聊天消息。 */
    data class ChatMessage(
        override val conferenceId: String,
        val messageId: String,
        val senderId: String,
        val senderName: String?,
        val text: String,
        val sentAt: String?,
    ) : ConferenceSocketEvent

    /** 主持人全体静音。 */
    data class MuteAll(override val conferenceId: String) : ConferenceSocketEvent

    /** 主持人把该用户踢出房间。 */
    data class Kicked(
        override val conferenceId: String,
        val userId: String,
    ) : ConferenceSocketEvent

    /** 等候室：某用户请求加入，需要主持人审批。 */
    data class WaitingRoomJoin(
        override val conferenceId: String,
        val userId: String,
        val username: String?,
    ) : ConferenceSocketEvent

    /** 等候室中的用户离开。 */
    data class WaitingRoomLeave(
        override val conferenceId: String,
        val userId: String,
    ) : ConferenceSocketEvent

    /** 准入通过：该用户被主持人放进房间。 */
    data class Admitted(
        override val conferenceId: String,
        val userId: String,
    ) : ConferenceSocketEvent

    /** 会议录制开始。 */
    data class RecordingStarted(override val conferenceId: String) : ConferenceSocketEvent

    /** 会议录制停止。 */
    data class RecordingStopped(override val conferenceId: String) : ConferenceSocketEvent

    /** 表情反应：某用户在房间内发送了一个表情。 */
    data class Reaction(
        override val conferenceId: String,
        val userId: String,
        val emoji: String,
    ) : ConferenceSocketEvent

    /** 参会者举手通知。 */
    data class HandRaised(
        override val conferenceId: String,
        val userId: String,
        val displayName: String?,
    ) : ConferenceSocketEvent
}
