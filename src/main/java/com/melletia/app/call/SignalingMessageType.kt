package com.melletia.app.call

/**
 * Tipos de mensagem suportados pelo protocolo de sinalização (namespace /signaling).
 */
enum class SignalingMessageType {
    /**
     * Constants travel by name, so renaming one breaks parsing.
     */
    CALL_INVITE,
    CALL_RINGING,
    CALL_ACCEPT,
    CALL_DECLINE,
    CALL_CANCEL,
    CALL_END,
    CALL_ERROR,

    // WebRTC
    SDP_OFFER,
    SDP_ANSWER,
    ICE_CANDIDATE,
    WEBRTC_CONNECTED,
    WEBRTC_DISCONNECTED,
}
