package com.melletia.app.call

import javax.inject.Inject
import javax.inject.Singleton

/**
 * The call endpoints [CallViewModel] uses. Failures are thrown: a non-2xx reply surfaces as a
 * Retrofit exception, and the view model decides which of them end the call.
 */
@Singleton
class CallRepository @Inject constructor(
    private val api: CallApi,
) {
    /** STUN/TURN servers for the next call (`GET calls/ice-servers`). */
    suspend fun getIceServers(): List<IceServerDto> = api.getIceServers().iceServers

    suspend fun accept(callId: String): CallAckResponse = api.acceptCall(callId)

    suspend fun decline(callId: String): CallAckResponse = api.declineCall(callId)

    suspend fun end(callId: String): CallAckResponse = api.endCall(callId)
}
