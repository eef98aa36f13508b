/*
 * Wraps each call of the injected ConferenceApi in runCatching, so every public method returns a
 * Result instead of throwing. Each method first checks the HTTP status and calls error() on any
 * non-2xx code, giving a failure whose message holds that code. On success it reads the body and
 * turns each DTO into a domain object through fromDto. The only state is the api reference, which
 * is never reassigned.
 */
package com.melletia.app.conference

import javax.inject.Inject
import javax.inject.Singleton
import retrofit2.Response

@Singleton
class ConferenceRepository @Inject constructor(
    private val api: ConferenceApi,
) {
    /**
     * @param maxParticipants Limite opcional de participantes
     * @param scheduledAt     Data/hora agendada (opcional)
     */
    suspend fun create(
        name: String,
        description: String?,
        invitedUserIds: List<String>,
        isLocked: Boolean = false,
        waitingRoomEnabled: Boolean = false,
        maxParticipants: Int? = null,
        scheduledAt: String? = null,
        e2eeEnabled: Boolean = false,
    ): Result<Conference> = runCatching {
        // Default arguments mean a caller passing only name, description and invitedUserIds sends
        // isLocked, waitingRoomEnabled and isE2eeEnabled as false, and maxParticipants and
        // scheduledAt as null.
        val resp: Response<ConferenceResponse> = api.create(
            CreateConferenceRequest(
                name               = name,
                description        = description,
                isLocked           = isLocked,
                waitingRoomEnabled = waitingRoomEnabled,
                maxParticipants    = maxParticipants,
                invitedUserIds     = invitedUserIds,
                scheduledAt        = scheduledAt,
                isE2eeEnabled      = e2eeEnabled,
            ),
        )
        // The status is checked before the body is read, so a 403 gives a failure mentioning HTTP
        // 403 rather than the empty-response message.
        if (!resp.isSuccessful) {
            error("Falha a criar conferencia (HTTP ${resp.code()})")
        }
        // A 2xx reply whose body or conference field is null also becomes a failure, so a
        // successful Result always holds a Conference.
        val dto = resp.body()?.conference ?: error("Resposta vazia do servidor")
        Conference.fromDto(dto)
    }

    suspend fun listMy(): Result<List<Conference>> = runCatching {
        val resp = api.listMy()
        if (!resp.isSuccessful) error("Falha a carregar conferencias (HTTP ${resp.code()})")
        // Unlike create, a missing body or null list is treated as an empty list, so callers
        // cannot tell an empty body from zero conferences.
        resp.body()?.conferences.orEmpty().map(Conference::fromDto)
    }

    /**
     * Handles an empty or missing invite list the same way, returning success with an empty list.
     */
    suspend fun listInvites(): Result<List<Conference>> = runCatching {
        val resp = api.listInvites()
        if (!resp.isSuccessful) error("Falha a carregar convites (HTTP ${resp.code()})")
        resp.body()?.conferences.orEmpty().map(Conference::fromDto)
    }

    /**
     * Any non-2xx code, not only 404, is reported with the not-found message; the real code is
     * still in the text.
     */
    suspend fun getBySlug(slug: String): Result<Conference> = runCatching {
        val resp = api.getBySlug(slug)
        if (!resp.isSuccessful) error("Conferencia nao encontrada (HTTP ${resp.code()})")
        val dto = resp.body()?.conference ?: error("Resposta vazia do servidor")
        Conference.fromDto(dto)
    }

    /**
     * livekitToken and livekitUrl are copied from the join reply without checks and may be null.
     * iceServers stays null when the server sends none.
     */
    data class JoinResult(
        val conference: Conference,
        val livekitToken: String?,
        val livekitUrl: String?,
        val iceServers: List<ConferenceIceServerDto>? = null,
    )

    suspend fun join(slug: String, password: String? = null): Result<JoinResult> = runCatching {
        val resp = api.join(slug, JoinConferenceRequest(password))
        if (!resp.isSuccessful) error("Falha a entrar na conferencia (HTTP ${resp.code()})")
        /**
         * Only the body itself is checked for null. body.conference goes straight to fromDto, with
         * no null fallback like the one in create.
         */
        val body = resp.body() ?: error("Resposta vazia do servidor")
        JoinResult(
            conference = Conference.fromDto(body.conference),
            livekitToken = body.livekitToken,
            livekitUrl = body.livekitUrl,
            iceServers = body.iceServers,
        )
    }

    /**
     * The body is not read, so success means only that the server replied with a 2xx status. end
     * below works the same way.
     */
    suspend fun leave(id: String): Result<Unit> = runCatching {
        val resp = api.leave(id)
        if (!resp.isSuccessful) error("Falha a sair (HTTP ${resp.code()})")
    }

    suspend fun end(id: String): Result<Unit> = runCatching {
        val resp = api.end(id)
        if (!resp.isSuccessful) error("Falha a terminar conferencia (HTTP ${resp.code()})")
    }

    /**
     * Actualiza o estado de media do próprio participante.
     * [micOn] e [cameraOn] são invertidos para [isAudioMuted] / [isVideoMuted] do backend.
     */
    suspend fun updateMyState(
        id: String,
        micOn: Boolean? = null,
        cameraOn: Boolean? = null,
        handRaised: Boolean? = null,
        sharingScreen: Boolean? = null,
    ): Result<Unit> = runCatching {
        // micOn and cameraOn are inverted into the backend's isAudioMuted and isVideoMuted, so micOn =
        // true sends isAudioMuted = false. A null argument stays null through let, so that field is
        // sent unset rather than as false.
        val resp = api.updateMyState(
            id,
            MyStateRequest(
                isAudioMuted  = micOn?.let { !it },
                isVideoMuted  = cameraOn?.let { !it },
                isHandRaised  = handRaised,
                isScreenSharing = sharingScreen,
            ),
        )
        if (!resp.isSuccessful) error("Falha a actualizar estado (HTTP ${resp.code()})")
    }

    /**
     * Returns an empty list when the body or its participants field is null.
     */
    suspend fun listParticipants(id: String): Result<List<ConferenceParticipant>> = runCatching {
        val resp = api.listParticipants(id)
        if (!resp.isSuccessful) error("Falha a carregar participantes (HTTP ${resp.code()})")
        resp.body()?.participants.orEmpty().map(ConferenceParticipant::fromDto)
    }

    /**
     * Returns an empty list when the body or its messages field is null. postChat sends the text
     * as given, with no trimming or length check.
     */
    suspend fun listChat(id: String): Result<List<ConferenceChatMessage>> = runCatching {
        val resp = api.listChat(id)
        if (!resp.isSuccessful) error("Falha a carregar chat (HTTP ${resp.code()})")
        resp.body()?.messages.orEmpty().map(ConferenceChatMessage::fromDto)
    }

    suspend fun postChat(id: String, text: String): Result<Unit> = runCatching {
        val resp = api.postChat(id, PostChatMessageRequest(text))
        if (!resp.isSuccessful) error("Falha a enviar mensagem (HTTP ${resp.code()})")
    }

    /**
     * The emoji string goes into PostReactionRequest unchanged.
     */
    suspend fun postReaction(id: String, emoji: String): Result<Unit> = runCatching {
        val resp = api.postReaction(id, PostReactionRequest(emoji))
        if (!resp.isSuccessful) error("Falha a enviar reacao (HTTP ${resp.code()})")
    }

    // ── Gravação ──────────────────────────────────────────────────────────────

    suspend fun startRecording(id: String): Result<Unit> = runCatching {
        // startRecording and stopRecording send only the conference id and report success on any
        // 2xx reply.
        val resp = api.startRecording(id)
        if (!resp.isSuccessful) error("Falha a iniciar gravacao (HTTP ${resp.code()})")
    }

    suspend fun stopRecording(id: String): Result<Unit> = runCatching {
        val resp = api.stopRecording(id)
        if (!resp.isSuccessful) error("Falha a parar gravacao (HTTP ${resp.code()})")
    }

    // ── Admin ─────────────────────────────────────────────────────────────────

    suspend fun muteAll(id: String): Result<Unit> = runCatching {
        val resp = api.muteAll(id)
        if (!resp.isSuccessful) error("Falha a silenciar todos (HTTP ${resp.code()})")
    }

    /**
     * kick, admit and promote pass both the conference id and the target userId to the api. Only
     * the status code is checked.
     */
    suspend fun kick(id: String, userId: String): Result<Unit> = runCatching {
        val resp = api.kick(id, userId)
        if (!resp.isSuccessful) error("Falha a expulsar (HTTP ${resp.code()})")
    }

    suspend fun admit(id: String, userId: String): Result<Unit> = runCatching {
        val resp = api.admit(id, userId)
        if (!resp.isSuccessful) error("Falha a admitir (HTTP ${resp.code()})")
    }

    /**
     * Sends the wanted value, not a toggle, so calling setLock(id, true) twice asks for a locked
     * conference both times.
     */
    suspend fun setLock(id: String, locked: Boolean): Result<Unit> = runCatching {
        val resp = api.setLock(id, LockRequest(locked))
        if (!resp.isSuccessful) error("Falha a alterar bloqueio (HTTP ${resp.code()})")
    }

    suspend fun setWaitingRoom(id: String, enabled: Boolean): Result<Unit> = runCatching {
        val resp = api.setWaitingRoom(id, WaitingRoomRequest(enabled))
        if (!resp.isSuccessful) error("Falha a alterar sala de espera (HTTP ${resp.code()})")
    }

    suspend fun promote(id: String, userId: String): Result<Unit> = runCatching {
        val resp = api.promote(id, userId)
        if (!resp.isSuccessful) error("Falha a promover (HTTP ${resp.code()})")
    }

    /** Convidar participantes pelo [userIds] */
    suspend fun invite(id: String, userIds: List<String>): Result<Unit> = runCatching {
        // An empty userIds list is still sent in the request.
        val resp = api.invite(id, InviteRequest(userIds))
        if (!resp.isSuccessful) error("Falha a convidar participantes (HTTP ${resp.code()})")
    }

    // ── Link de convite ───────────────────────────────────────────────────────

    data class InvitePreview(
        val conference: Conference,
        val participants: List<ConferenceParticipant>,
    )

    /** Pré-visualiza uma conferência pelo token de partilha. */
    suspend fun previewByInvite(token: String): Result<InvitePreview> = runCatching {
        val resp = api.previewByInvite(token)
        /**
         * Any non-2xx code is reported as an invalid invite.
         */
        if (!resp.isSuccessful) error("Convite invalido (HTTP ${resp.code()})")
        val body = resp.body() ?: error("Resposta vazia do servidor")
        /**
         * body.participants is mapped directly, without the orEmpty fallback used in
         * listParticipants.
         */
        InvitePreview(
            conference   = Conference.fromDto(body.conference),
            participants = body.participants.map(ConferenceParticipant::fromDto),
        )
    }
}
