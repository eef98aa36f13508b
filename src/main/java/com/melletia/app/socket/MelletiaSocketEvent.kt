/*
 * Defines the closed set of typed socket events, one immutable data-class subtype per kind, for
 * consumers to match on with `when`. The subtypes fall into groups: messages, typing and presence,
 * pattern detection, paranoid mode, reactions, location sharing, conference meetings and device
 * connection. No subtype has behaviour or shared state. Data classes give each one value equality,
 * `copy` and `toString` over its constructor fields.
 */
package com.melletia.app.socket

/**
 * Sealed, so every subtype must be declared in this file's package and module, and a `when` over
 * MelletiaSocketEvent can be exhaustive. Adding a subclass makes exhaustive `when` expressions fail
 * to compile until they handle it.
 */
sealed class MelletiaSocketEvent {
    /**
     * Only the first five fields are required; a call naming just those yields messageType "text"
     * with all four media fields null. content is nullable even then, so consumers cannot assume a
     * text body exists.
     */
    data class MessageReceived(
        val messageId: String,
        val conversationId: String,
        val senderId: String,
        val content: String?,
        val timestamp: Long,
        val messageType: String = "text",
        val mediaUrl: String? = null,
        val mediaType: String? = null,
        val mediaSize: Long? = null,
        val viewLimit: Int? = null,
    ) : MelletiaSocketEvent()

    /**
     * Unlike MessageReceived, content is non-null here, so an edit always carries replacement
     * text.
     */
    data class MessageEdited(
        val messageId: String,
        val conversationId: String,
        val content: String,
        val editedAt: Long
    ) : MelletiaSocketEvent()

    /**
     * forEveryone is a nullable Boolean, so code reading it has three cases (true, false, null)
     * and must choose how to treat null.
     */
    data class MessageDeleted(
        val messageId: String,
        val conversationId: String,
        val forEveryone: Boolean?
    ) : MelletiaSocketEvent()

    data class MessagePinned(
        val messageId: String,
        val conversationId: String,
        val pinnedBy: String
    ) : MelletiaSocketEvent()

    data class MessageUnpinned(
        val messageId: String,
        val conversationId: String
    ) : MelletiaSocketEvent()

    /**
     * Each event names a single messageId, so several reads arrive as several events.
     */
    data class MessageRead(
        val messageId: String,
        val conversationId: String,
        val readBy: String,
        val readAt: Long
    ) : MelletiaSocketEvent()

    /**
     * One type covers both start and stop through isTyping; username may be null, so display code
     * needs a fallback such as userId.
     */
    data class TypingStatus(
        val conversationId: String,
        val userId: String,
        val username: String?,
        val isTyping: Boolean
    ) : MelletiaSocketEvent()

    /**
     * Carries many entries at once, whereas UserOnline and UserOffline carry one. Map keys are
     * unique, so each key appears at most once per event, and equality compares map contents.
     */
    data class PresenceStatus(
        val statusMap: Map<String, Boolean>
    ) : MelletiaSocketEvent()

    data class UserOnline(val userId: String) : MelletiaSocketEvent()
    data class UserOffline(val userId: String) : MelletiaSocketEvent()

    /**
     * Only conversationId and pattern are required. rules is a nullable list, so a null list and
     * an empty list are distinct values.
     */
    data class PatternDetected(
        val conversationId: String,
        val messageId: String?,
        val pattern: String,
        val severity: String?,
        val confidence: Float?,
        val detectionType: String?,
        val rules: List<String>?
    ) : MelletiaSocketEvent()

    /**
     * Enable and disable are separate types rather than one type with a Boolean, so each needs its
     * own `when` branch.
     */
    data class ParanoidEnabled(val userId: String) : MelletiaSocketEvent()
    data class ParanoidDisabled(val userId: String) : MelletiaSocketEvent()
    data class ParanoidMessageExpired(
        val messageId: String,
        val conversationId: String
    ) : MelletiaSocketEvent()

    data class ParanoidWipe(val userId: String, val count: Int) : MelletiaSocketEvent()

    /**
     * Reaction is a plain nested value, not a MelletiaSocketEvent subtype, so it cannot be emitted as
     * an event on its own. Here it appears only as the element type of MessageReaction.reactions.
     */
    data class Reaction(val emoji: String, val userId: String)
    
    /**
     * Equality compares the reactions list element by element and in order, so the same reactions
     * in a different order are not equal.
     */
    data class MessageReaction(
        val messageId: String,
        val conversationId: String,
        val reactions: List<Reaction>
    ) : MelletiaSocketEvent()

    /**
     * Same coordinate fields as LocationShared, plus a nullable sessionId that LocationShared
     * lacks.
     */
    data class LocationUpdated(
        val conversationId: String,
        val userId: String,
        val sessionId: String?,
        val latitude: Double,
        val longitude: Double,
        val accuracy: Double?,
        val timestamp: Long
    ) : MelletiaSocketEvent()

    /**
     * sessionId is nullable here and in LocationLiveStopped, though LocationLiveStarted requires
     * it.
     */
    data class LocationExpired(
        val conversationId: String,
        val userId: String,
        val sessionId: String?
    ) : MelletiaSocketEvent()

    data class LocationLiveStarted(
        val conversationId: String,
        val userId: String,
        val sessionId: String,
        val expiresAt: Long
    ) : MelletiaSocketEvent()

    data class LocationLiveStopped(
        val conversationId: String,
        val userId: String,
        val sessionId: String?
    ) : MelletiaSocketEvent()

    data class LocationShared(
        val conversationId: String,
        val userId: String,
        val latitude: Double,
        val longitude: Double,
        val accuracy: Double?,
        val timestamp: Long
    ) : MelletiaSocketEvent()

    // Conference meeting events.
    data class ConferenceParticipantJoined(
        val conferenceId: String,
        val userId: String,
        val displayName: String?
    ) : MelletiaSocketEvent()

    data class ConferenceParticipantLeft(
        val conferenceId: String,
        val userId: String,
        val displayName: String?
    ) : MelletiaSocketEvent()

    /**
     * Each of the four flags is nullable, so one event can leave some flags unset; code merging
     * this into stored state must decide what a null flag means.
     */
    data class ConferenceParticipantUpdate(
        val conferenceId: String,
        val userId: String,
        val micOn: Boolean?,
        val cameraOn: Boolean?,
        val handRaised: Boolean?,
        val sharingScreen: Boolean?
    ) : MelletiaSocketEvent()

    data class ConferenceRecordingStarted(val conferenceId: String) : MelletiaSocketEvent()
    data class ConferenceRecordingStopped(val conferenceId: String) : MelletiaSocketEvent()

    data class ConferenceReactionEvent(
        val conferenceId: String,
        val userId: String,
        val emoji: String
    ) : MelletiaSocketEvent()

    data class ConferenceHandRaised(
        val conferenceId: String,
        val userId: String,
        val displayName: String?
    ) : MelletiaSocketEvent()

    data class ConferenceMuteAll(val conferenceId: String) : MelletiaSocketEvent()
    data class ConferenceKicked(val conferenceId: String, val userId: String) : MelletiaSocketEvent()

    /**
     * sentAt is a nullable String, unlike the Long timestamps in the other events, so ordering or
     * formatting it needs separate handling.
     */
    data class ConferenceChatMessageEvent(
        val conferenceId: String,
        val messageId: String,
        val senderId: String,
        val senderName: String?,
        val text: String,
        val sentAt: String?
    ) : MelletiaSocketEvent()

    // Host-admission queue.
    data class ConferenceWaitingJoin(
        val conferenceId: String,
        val userId: String,
        val displayName: String?
    ) : MelletiaSocketEvent()

    /**
     * Both this and ConferenceAdmitted carry only the two ids, so they differ only by type.
     */
    data class ConferenceWaitingLeave(
        val conferenceId: String,
        val userId: String
    ) : MelletiaSocketEvent()

    data class ConferenceAdmitted(
        val conferenceId: String,
        val userId: String
    ) : MelletiaSocketEvent()

    /**
     * Both identifiers are required, non-null Strings.
     */
    data class DeviceConnected(val deviceId: String, val socketId: String) : MelletiaSocketEvent()
}
