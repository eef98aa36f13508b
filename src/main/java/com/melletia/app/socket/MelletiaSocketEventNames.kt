/*
 * Holds the Socket.IO event names as compile-time string constants, split into names the server
 * sends and names the client emits. The server-side names are gathered in ALL_SERVER_EVENTS, which
 * SocketConnectionManager walks to register one listener per name on the raw socket and to remove
 * them again in detach. The client-side names go to MelletiaSocket.emit. A server name that is
 * declared here but left out of that list gets no listener.
 */
package com.melletia.app.socket

/**
 * Catálogo de nomes de eventos.
 */
object MelletiaSocketEventNames {

    // Server → client
    const val MESSAGE_RECEIVED = "message:received"
    const val MESSAGE_DELETED = "message:deleted"
    /**
     * Same string as CLIENT_MESSAGE_READ, so read receipts use one event name in both directions.
     */
    const val MESSAGE_READ = "message:read"
    const val MESSAGE_REACTION = "message:reaction"
    const val MESSAGE_EDITED = "message:edited"
    const val MESSAGE_PINNED = "message:pinned"
    const val MESSAGE_UNPINNED = "message:unpinned"
    /**
     * When the parser turns this payload into PatternDetected, SocketConnectionManager logs a
     * warning with conversation, pattern and severity before publishing it to the bus like any
     * other event.
     */
    const val MESSAGE_PATTERN_DETECTED = "message:pattern_detected"

    const val TYPING_STATUS = "typing:status"
    const val DEVICE_CONNECTED = "device:connected"

    const val USER_ONLINE = "user:online"
    const val USER_OFFLINE = "user:offline"
    const val PRESENCE_STATUS = "presence:status"

    const val LOCATION_SHARED = "location:shared"
    const val LOCATION_LIVE_STARTED = "location:live_started"
    const val LOCATION_UPDATED = "location:updated"
    const val LOCATION_LIVE_STOPPED = "location:live_stopped"
    const val LOCATION_EXPIRED = "location:expired"

    const val PARANOID_ENABLED = "paranoid:enabled"
    const val PARANOID_DISABLED = "paranoid:disabled"
    const val PARANOID_WIPE = "paranoid:wipe"
    /**
     * The paranoid and conference names use hyphens where the location names use underscores, and
     * each string has to match the server's name character for character.
     */
    const val PARANOID_MESSAGE_EXPIRED = "paranoid:message-expired"

    const val CONFERENCE_PARTICIPANT_JOINED = "conference:participant-joined"
    const val CONFERENCE_PARTICIPANT_LEFT = "conference:participant-left"
    const val CONFERENCE_PARTICIPANT_UPDATE = "conference:participant-update"
    const val CONFERENCE_CHAT_MESSAGE = "conference:chat-message"
    const val CONFERENCE_REACTION = "conference:reaction"
    const val CONFERENCE_MUTE_ALL = "conference:mute-all"
    const val CONFERENCE_RECORDING_STARTED = "conference:recording-started"
    const val CONFERENCE_RECORDING_STOPPED = "conference:recording-stopped"
    const val CONFERENCE_KICKED = "conference:kicked"
    const val CONFERENCE_ADMITTED = "conference:admitted"
    const val CONFERENCE_HAND_RAISED = "conference:hand-raised"
    const val CONFERENCE_WAITING_JOIN = "conference:waiting-join"
    const val CONFERENCE_WAITING_LEAVE = "conference:waiting-leave"

    // Client → server
    const val CLIENT_MESSAGE_READ = "message:read"
    /**
     * Typing start and stop are separate outgoing names, while the only incoming typing name is
     * TYPING_STATUS.
     */
    const val CLIENT_TYPING_START = "typing:start"
    const val CLIENT_TYPING_STOP = "typing:stop"
    /**
     * Emitted by SocketConnectionManager on each connect event to ask for a presence snapshot;
     * MelletiaSocket.emit drops it with a warning if the socket is not connected at that moment.
     */
    const val CLIENT_PRESENCE_REQUEST = "presence:request"
    const val CLIENT_CONFERENCE_JOIN_ROOM = "conference:join-room"
    const val CLIENT_CONFERENCE_LEAVE_ROOM = "conference:leave-room"

    /**
     * Todos os eventos servidor→cliente, registados num único ponto pelo
     * [SocketConnectionManager].
     */
    val ALL_SERVER_EVENTS: List<String> = listOf(
        MESSAGE_RECEIVED, MESSAGE_DELETED, MESSAGE_READ,
        MESSAGE_REACTION, MESSAGE_EDITED, MESSAGE_PINNED, MESSAGE_UNPINNED,
        MESSAGE_PATTERN_DETECTED,
        TYPING_STATUS, USER_ONLINE, USER_OFFLINE, PRESENCE_STATUS,
        LOCATION_SHARED, LOCATION_LIVE_STARTED, LOCATION_UPDATED,
        LOCATION_LIVE_STOPPED, LOCATION_EXPIRED,
        PARANOID_ENABLED, PARANOID_DISABLED, PARANOID_WIPE, PARANOID_MESSAGE_EXPIRED,
        DEVICE_CONNECTED,
        CONFERENCE_PARTICIPANT_JOINED, CONFERENCE_PARTICIPANT_LEFT,
        CONFERENCE_PARTICIPANT_UPDATE, CONFERENCE_CHAT_MESSAGE, CONFERENCE_REACTION,
        CONFERENCE_MUTE_ALL, CONFERENCE_RECORDING_STARTED,
        CONFERENCE_RECORDING_STOPPED, CONFERENCE_KICKED, CONFERENCE_ADMITTED,
        CONFERENCE_HAND_RAISED, CONFERENCE_WAITING_JOIN, CONFERENCE_WAITING_LEAVE,
    )
}
