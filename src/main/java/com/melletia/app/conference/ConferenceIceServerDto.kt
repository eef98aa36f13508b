package com.melletia.app.conference

/**
 * One STUN/TURN entry of the join response; urls may be absent, and credentials are only set for
 * TURN.
 */
data class ConferenceIceServerDto(
    val urls: List<String>? = null,
    val username: String? = null,
    val credential: String? = null,
)
