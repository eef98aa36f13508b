package com.melletia.app.auth

import android.net.Uri
import android.util.Log
import com.melletia.app.ui.screens.contacts.InviteLinkDispatcher
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/**
 * Roteia deep links para os subcomandos apropriados.
 *
 * Schemes suportados (hosts):
 *  - `melletia://invite/{token}` -> [pendingInvites]
 *      + encaminha o mesmo token para [InviteLinkDispatcher].
 *  - `melletia://conference/invite/{token}` -> [pendingConferenceInvites]
 *  - `melletia://contacts` (sem path) -> [pendingContacts]
 *  - `melletia://groups` (sem path) -> [pendingGroups]
 *  - `melletia://join_group/{token}` -> [pendingJoinGroup]
 *  - `melletia://chat/{userId}` -> [pendingChat]
 *  - `melletia://call/{callId}` -> [pendingCall]
 *  - `melletia://incoming-call/{callId}` -> [pendingIncomingCall]
 *  - `melletia://conference/{slug}` -> [pendingConferenceRoom]
 *  - `melletia://settings` -> [pendingSettings]
 *  - `melletia://auth/callback?code=...` -> [OAuthCallbackHandler]
 */
@Singleton
class DeepLinkHandler @Inject constructor(
    private val oauthCallbackHandler: OAuthCallbackHandler,
    private val inviteLinkDispatcher: InviteLinkDispatcher,
) {

    /**
     * SupervisorJob keeps one failed OAuth child from cancelling the scope for later callbacks;
     * Main.immediate runs the launched body at once when handle is already on the main thread,
     * until it first suspends.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    // replay=1 + extraBufferCapacity=1: cold-start criando o handler ANTES
    // da UI coletar ainda pode entregar a URL pra primeira composicao.
    private val _pendingInvites = MutableSharedFlow<String>(replay = 1, extraBufferCapacity = 1)
    /**
     * Read-only view, so collectors cannot emit; only this class publishes links.
     */
    val pendingInvites: SharedFlow<String> = _pendingInvites.asSharedFlow()

    private val _pendingConferenceInvites = MutableSharedFlow<String>(replay = 1, extraBufferCapacity = 1)
    val pendingConferenceInvites: SharedFlow<String> = _pendingConferenceInvites.asSharedFlow()

    private val _pendingChat = MutableSharedFlow<String>(replay = 1, extraBufferCapacity = 1)
    val pendingChat: SharedFlow<String> = _pendingChat.asSharedFlow()

    private val _pendingCall = MutableSharedFlow<String>(replay = 1, extraBufferCapacity = 1)
    val pendingCall: SharedFlow<String> = _pendingCall.asSharedFlow()

    /**
     * callId de uma chamada recebida, vindo de `melletia://incoming-call/{callId}`.
     */
    private val _pendingIncomingCall = MutableSharedFlow<String>(replay = 1, extraBufferCapacity = 1)
    val pendingIncomingCall: SharedFlow<String> = _pendingIncomingCall.asSharedFlow()

    /**
     * Slug de uma call de conferencia, vindo de `melletia://conference/{slug}`.
     */
    private val _pendingConferenceRoom = MutableSharedFlow<String>(replay = 1, extraBufferCapacity = 1)
    val pendingConferenceRoom: SharedFlow<String> = _pendingConferenceRoom.asSharedFlow()

    /**
     * Unit flows carry no argument, only "open this screen"; since consumed compares by value,
     * consumed(Unit) resets settings, contacts and groups together, and a string id equal in two
     * flows clears both.
     */
    private val _pendingSettings = MutableSharedFlow<Unit>(replay = 1, extraBufferCapacity = 1)
    val pendingSettings: SharedFlow<Unit> = _pendingSettings.asSharedFlow()

    private val _pendingContacts = MutableSharedFlow<Unit>(replay = 1, extraBufferCapacity = 1)
    val pendingContacts: SharedFlow<Unit> = _pendingContacts.asSharedFlow()

    private val _pendingGroups = MutableSharedFlow<Unit>(replay = 1, extraBufferCapacity = 1)
    val pendingGroups: SharedFlow<Unit> = _pendingGroups.asSharedFlow()

    private val _pendingJoinGroup = MutableSharedFlow<String>(replay = 1, extraBufferCapacity = 1)
    val pendingJoinGroup: SharedFlow<String> = _pendingJoinGroup.asSharedFlow()

    /**
     * Forgets the pending link [value] once its screen was opened, so the replay does not open it
     * again for a later collector (the host of a recreated or new activity).
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun consumed(value: Any) = listOf(
        _pendingInvites, _pendingConferenceInvites, _pendingChat, _pendingCall, _pendingIncomingCall,
        _pendingConferenceRoom, _pendingSettings, _pendingContacts, _pendingGroups, _pendingJoinGroup,
    ).filter { it.replayCache.lastOrNull() == value }.forEach { it.resetReplayCache() }

    /** Emite um callId diretamente em [pendingCall], sem passar por um deep link. */
    fun requestActiveCall(callId: String) {
        // With no collector, tryEmit succeeds and just replaces the replayed callId; its result is
        // not checked here.
        _pendingCall.tryEmit(callId)
    }

    /**
     * True means the link was recognized and had its argument; it says nothing about whether the
     * emit succeeded or the OAuth callback finished.
     */
    fun handle(uri: Uri): Boolean {
        if (uri.scheme != "melletia") {
            Log.w(TAG, "Scheme inesperado: ${uri.scheme}")
            return false
        }
        return when (uri.host) {
            "invite" -> handleInvite(uri)
            "conference" -> handleConference(uri)
            "contacts" -> {
                // melletia://contacts (sem path)
                _pendingContacts.tryEmit(Unit)
                true
            }
            "groups" -> {
                // melletia://groups (sem path)
                _pendingGroups.tryEmit(Unit)
                true
            }
            "chat" -> handleSingleSegment(uri, _pendingChat, "chat")
            "join_group" -> handleSingleSegment(uri, _pendingJoinGroup, "join_group")
            "call" -> handleSingleSegment(uri, _pendingCall, "call")
            "incoming-call" -> handleSingleSegment(uri, _pendingIncomingCall, "incoming-call")
            "settings" -> {
                // melletia://settings (sem path)
                _pendingSettings.tryEmit(Unit)
                true
            }
            "auth" -> handleAuth(uri)
            else -> {
                // A URI without a host, such as an opaque melletia:x, also lands here since
                // uri.host is null.
                Log.w(TAG, "Host desconhecido: ${uri.host}")
                false
            }
        }
    }

    private fun handleConference(uri: Uri): Boolean {
        val segments = uri.pathSegments
        if (segments.isNullOrEmpty()) {
            Log.w(TAG, "Path de conferencia vazio: $uri")
            return false
        }
        return when {
            segments.size >= 2 && segments[0] == "invite" -> {
                // return false inside run leaves handleConference, so a blank token emits nothing.
                val token = segments[1].takeIf { it.isNotBlank() } ?: run {
                    Log.w(TAG, "Convite de conferencia sem token: $uri"); return false
                }
                // A failed tryEmit (buffer full under slow collectors) is only logged; the link
                // still counts as handled.
                if (!_pendingConferenceInvites.tryEmit(token)) {
                    Log.w(TAG, "Falhou tryEmit do token de convite de conferencia; buffer cheio?")
                }
                true
            }
            else -> {
                // melletia://conference/{slug}
                val slug = segments[0].takeIf { it.isNotBlank() } ?: run {
                    Log.w(TAG, "Conferencia sem slug: $uri"); return false
                }
                if (!_pendingConferenceRoom.tryEmit(slug)) {
                    Log.w(TAG, "Falhou tryEmit do slug de conferencia; buffer cheio?")
                }
                true
            }
        }
    }

    /**
     * Logica compartilhada entre chat, call e incoming-call: host com
     * 1 segmento so (`melletia://call/{callId}`).
     */
    private fun handleSingleSegment(uri: Uri, target: MutableSharedFlow<String>, host: String): Boolean {
        val id = uri.pathSegments?.firstOrNull()?.takeIf { it.isNotBlank() } ?: run {
            Log.w(TAG, "Deep link $host sem argumento: $uri"); return false
        }
        if (!target.tryEmit(id)) {
            Log.w(TAG, "Falhou tryEmit para $host; buffer cheio?")
        }
        return true
    }

    private fun handleAuth(uri: Uri): Boolean {
        // A null path becomes empty and fails the prefix check; the check is a plain prefix, so
        // /callback2 would pass too.
        val path = uri.path ?: ""
        if (!path.startsWith("/callback")) {
            Log.w(TAG, "Path de auth desconhecido: $path")
            return false
        }
        // handle returns before OAuthCallbackHandler finishes, so the caller never learns whether
        // the callback was processed.
        scope.launch { oauthCallbackHandler.handle(uri) }
        return true
    }

    private fun handleInvite(uri: Uri): Boolean {
        // Caminho de 1 segmento so: melletia://invite/{token}.
        val token = uri.pathSegments?.firstOrNull()?.takeIf { it.isNotBlank() } ?: run {
            Log.w(TAG, "Convite sem token: $uri"); return false
        }
        if (!_pendingInvites.tryEmit(token)) {
            Log.w(TAG, "Falhou tryEmit do token de convite; buffer cheio?")
        }
        // Encaminha tambem para o InviteLinkDispatcher.
        inviteLinkDispatcher.postToken(token)
        // The token reaches InviteLinkDispatcher regardless of the tryEmit outcome above.
        return true
    }

    private companion object {
        /**
         * Log tag for every warning this class writes.
         */
        const val TAG = "DeepLinkHandler"
    }
}
