package com.melletia.app.call

import android.content.Intent
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melletia.app.auth.DeepLinkHandler
import com.melletia.app.data.repository.MelletiaRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.launch
import org.webrtc.PeerConnection

/**
 * ViewModel único para todo o fluxo de chamada (dialing + incoming + active).
 * Orquestra [CallRepository], [WebRTCManager] (peer connection) e
 * [SignalingClient] (troca de SDP/ICE).
 */
@HiltViewModel
class CallViewModel @Inject constructor(
    private val repository: CallRepository,
    private val webRTCManager: WebRTCManager,
    private val signalingClient: SignalingClient,
    private val qualityMonitor: QualityMonitor,
    private val audioRouter: AudioDeviceRouter,
    private val tickerProvider: TickerProvider,
    internal val deepLinkHandler: DeepLinkHandler,
    private val melletiaRepository: MelletiaRepository,
) : ViewModel() {

    companion object {
        private const val TAG = "CallViewModel"

        /**
         * true enquanto está activa uma chamada OUTBOUND iniciada via startCall.
         * Volta a false em endCall, numa falha de startCall e em CALL_ERROR.
         */
        @JvmStatic
        @Volatile
        var isOutgoingCall: Boolean = false
    }

    private val _state = MutableStateFlow<CallState>(CallState.Idle)
    val state: StateFlow<CallState> = _state.asStateFlow()
    val quality: StateFlow<QualityLevel> = qualityMonitor.qualityLevel

    /** Dispositivo de áudio ativo. */
    val currentAudioDevice: StateFlow<AudioDevice> = audioRouter.currentDevice
    /** Dispositivos de áudio disponíveis neste momento. */
    val availableAudioDevices: StateFlow<List<AudioDevice>> = audioRouter.availableDevices

    /**
     * Preset de qualidade de vídeo selecionado pelo utilizador.
     * [VideoQualityPreset.AUTO] = ajuste dinâmico automático via QualityMonitor.
     */
    private val _qualityPreset = MutableStateFlow(VideoQualityPreset.AUTO)
    val qualityPreset: StateFlow<VideoQualityPreset> = _qualityPreset.asStateFlow()

    /**
     * Evento one-shot: emitido quando a sessão de vídeo falha e o motor cai para
     * apenas áudio.
     */
    private val _videoFallbackEvent = MutableSharedFlow<Unit>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    val videoFallbackEvent: SharedFlow<Unit> = _videoFallbackEvent.asSharedFlow()

    private var activeCallId: String? = null
    private var activeIsVideo: Boolean = false
    private var timerJob: Job? = null
    private var reconnectJob: Job? = null

    /**
     * The grace period for a reconnect is 10 s, after which the call ends with
     * "reconnect_timeout".
     */
    private val reconnectTimeoutMs = 10_000L

    init {
        signalingClient.events.onEach { handleEnvelope(it) }.launchIn(viewModelScope)

        signalingClient.onEnvelope { }

        // Candidates gathered while activeCallId is null are not sent or queued.
        webRTCManager.onIceCandidate = { candidate ->
            activeCallId?.let { cid ->
                signalingClient.sendEnvelope(
                    SignalingEnvelope(
                        type = SignalingMessageType.ICE_CANDIDATE,
                        callId = cid,
                        payload = SignalingPayloads.iceCandidate(
                            sdpMid = candidate.sdpMid,
                            sdpMLineIndex = candidate.sdpMLineIndex,
                            candidate = candidate.sdp,
                        ),
                    )
                )
            }
        }

        webRTCManager.onConnectionStateChange = { state ->
            when (state) {
                PeerConnection.IceConnectionState.CONNECTED -> {
                    val cur = _state.value
                    // A CONNECTED that follows a reconnect only clears the flag. Going through
                    // onWebRTCConnected would rebuild InCall with durationSec 0 and muteOn
                    // false, and would restart the timer and audio routing.
                    if (cur is CallState.InCall && cur.reconnecting) {
                        reconnectJob?.cancel()
                        reconnectJob = null
                        _state.value = cur.copy(reconnecting = false)
                    } else {
                        onWebRTCConnected()
                    }
                }
                PeerConnection.IceConnectionState.DISCONNECTED,
                PeerConnection.IceConnectionState.FAILED -> {
                    onWebRTCDisconnected()
                }
                else -> { /* restantes estados — ignorados aqui */ }
            }
        }

        // Ajuste dinâmico de qualidade: aplica um preset local consoante o nível
        // reportado pelo QualityMonitor.
        //
        // IMPORTANTE: só re-aplica o preset se o utilizador estiver em modo AUTO.
        // Em qualquer preset explícito (HIGH/MEDIUM/LOW) o ajuste dinâmico não
        // se sobrepõe à escolha do utilizador.
        qualityMonitor.qualityLevel.onEach { level ->
            if (_qualityPreset.value == VideoQualityPreset.AUTO) {
                webRTCManager.applyQualityPreset(presetFor(level))
            }
        }.launchIn(viewModelScope)
    }

    /**
     * The preset AUTO applies for a quality level. This is exhaustive over QualityLevel, so adding
     * a level will not compile until it is mapped here.
     */
    private fun presetFor(level: QualityLevel): VideoQualityPreset = when (level) {
        QualityLevel.GOOD -> VideoQualityPreset.HIGH
        QualityLevel.FAIR -> VideoQualityPreset.MEDIUM
        QualityLevel.POOR -> VideoQualityPreset.LOW
    }

    /**
     * Aplica um preset de qualidade de vídeo escolhido pelo utilizador.
     *
     * Em modo [VideoQualityPreset.AUTO] o ajuste é feito automaticamente pelo
     * [QualityMonitor] (ver bloco `init`). Em qualquer outro modo o preset é
     * aplicado diretamente e o ajuste automático deixa de o alterar.
     */
    fun setQualityPreset(preset: VideoQualityPreset) {
        // Choosing AUTO applies the preset mapped from the current quality level right away.
        _qualityPreset.value = preset
        if (preset != VideoQualityPreset.AUTO) {
            webRTCManager.applyQualityPreset(preset)
        } else {
            webRTCManager.applyQualityPreset(presetFor(qualityMonitor.qualityLevel.value))
        }
    }

    /** Seleciona o dispositivo de saída de áudio preferencial. */
    fun selectAudioDevice(device: AudioDevice) {
        audioRouter.selectDevice(device)
    }

    /** Atualiza a lista de dispositivos disponíveis. */
    fun refreshAudioDevices() {
        audioRouter.refreshAvailableDevices()
    }

    fun startCall(calleeId: String, isVideo: Boolean, conversationId: String? = null) {
        viewModelScope.launch {
            runCatching {
                // Esta instância está a INICIAR uma chamada outbound.
                isOutgoingCall = true
                activeIsVideo = isVideo
                _state.value = CallState.Dialing(calleeId = calleeId, isVideo = isVideo)
                // A failed ICE server fetch does not abort the call, and WebRTC gets an empty
                // list.
                val ice = runCatching { repository.getIceServers() }.getOrNull() ?: emptyList()
                webRTCManager.setIceServers(ice)
                // Se o caller não forneceu conversationId, obtém-no criando
                // (ou reutilizando) uma conversa com o destinatário.
                val resolvedConversationId = conversationId
                    ?: melletiaRepository.createConversation(calleeId).getOrNull()
                signalingClient.sendEnvelope(
                    SignalingEnvelope(
                        type = SignalingMessageType.CALL_INVITE,
                        callId = "",
                        payload = SignalingPayloads.callInvite(
                            conversationId = resolvedConversationId ?: "",
                            calleeId = calleeId,
                            isVideo = isVideo,
                        ),
                    )
                )
                _state.value = CallState.Connecting
            }.onFailure { e ->
                Log.e(TAG, "startCall falhou", e)
                isOutgoingCall = false
                _state.value = CallState.Ended(reason = "erro: ${e.message}")
            }
        }
    }

    fun acceptIncoming() {
        // This only acts while the state is Incoming and is a no-op otherwise.
        val call = _state.value as? CallState.Incoming ?: return
        viewModelScope.launch {
            runCatching {
                activeIsVideo = call.isVideo
                val ice = runCatching { repository.getIceServers() }.getOrNull() ?: emptyList()
                webRTCManager.setIceServers(ice)
                // If accept throws, no CALL_ACCEPT is sent and the call ends with an error reason.
                repository.accept(call.callId)
                activeCallId = call.callId
                signalingClient.sendEnvelope(
                    SignalingEnvelope(type = SignalingMessageType.CALL_ACCEPT, callId = call.callId)
                )
                _state.value = CallState.Connecting
            }.onFailure { e ->
                Log.e(TAG, "acceptIncoming falhou", e)
                _state.value = CallState.Ended(reason = "erro: ${e.message}")
            }
        }
    }

    fun decline() {
        val call = _state.value as? CallState.Incoming ?: return
        viewModelScope.launch {
            // A failed decline on the repository is ignored, and the peer is still sent
            // CALL_DECLINE.
            runCatching { repository.decline(call.callId) }
            signalingClient.sendEnvelope(
                SignalingEnvelope(type = SignalingMessageType.CALL_DECLINE, callId = call.callId)
            )
            _state.value = CallState.Ended(reason = "recusada")
        }
    }

    fun toggleMute() {
        val call = _state.value as? CallState.InCall ?: return
        // The stored muted value is the inverse of what toggleMute returns.
        val muted = !webRTCManager.toggleMute()
        _state.value = call.copy(muteOn = muted)
    }

    fun toggleCamera() {
        val call = _state.value as? CallState.InCall ?: return
        val on = webRTCManager.toggleCamera()
        _state.value = call.copy(cameraOn = on)
    }

    fun toggleSpeaker() {
        val call = _state.value as? CallState.InCall ?: return
        val newSpeakerOn = !call.speakerOn
        // This only flips between SPEAKER and EARPIECE, so any other device selected earlier is
        // replaced.
        audioRouter.selectDevice(if (newSpeakerOn) AudioDevice.SPEAKER else AudioDevice.EARPIECE)
        _state.value = call.copy(speakerOn = newSpeakerOn)
    }

    fun switchCamera() {
        val call = _state.value as? CallState.InCall ?: return
        // Audio calls and a disabled camera ignore the switch, which keeps usingFrontCamera in
        // step with the device.
        if (!call.isVideo || !call.cameraOn) return
        webRTCManager.switchCamera()
        _state.value = call.copy(usingFrontCamera = !call.usingFrontCamera)
    }

    /**
     * Inicia a partilha do ecrã.
     *
     * Deve ser chamado APÓS o chamador ter obtido o MediaProjection token via
     * [android.media.projection.MediaProjectionManager.createScreenCaptureIntent].
     *
     * @param mediaProjectionData Intent de permissão obtido do resultado do
     *   createScreenCaptureIntent.
     */
    fun startScreenShare(mediaProjectionData: Intent) {
        val call = _state.value as? CallState.InCall ?: return
        // A repeated start while sharing does nothing, so the capture is not started twice.
        if (call.sharingScreen) return // já activo — ignora
        webRTCManager.startScreenShare(mediaProjectionData)
        _state.value = call.copy(sharingScreen = true)
    }

    /**
     * Para a partilha do ecrã.
     */
    fun stopScreenShare() {
        val call = _state.value as? CallState.InCall ?: return
        // A stop without an active share does nothing.
        if (!call.sharingScreen) return // não estava a partilhar — ignora
        webRTCManager.stopScreenShare()
        _state.value = call.copy(sharingScreen = false)
    }

    fun endCall(reason: String = "terminada") {
        // The id is captured before launch because activeCallId is cleared inside the coroutine.
        val callId = activeCallId
        viewModelScope.launch {
            // With no id, neither the server nor the peer is told. Local teardown still runs.
            if (callId != null) {
                runCatching { repository.end(callId) }
                signalingClient.sendEnvelope(
                    SignalingEnvelope(type = SignalingMessageType.CALL_END, callId = callId)
                )
            }
            qualityMonitor.stop()
            audioRouter.stop()
            webRTCManager.endCall()
            timerJob?.cancel()
            reconnectJob?.cancel()
            reconnectJob = null
            activeCallId = null
            activeIsVideo = false
            // Clearing the flag here makes the next CALL_INVITE show as an incoming call on this
            // device.
            isOutgoingCall = false
            _state.value = CallState.Ended(reason = reason)
        }
    }

    fun resetToIdle() {
        _state.value = CallState.Idle
    }

    private fun handleEnvelope(envelope: SignalingEnvelope) {
        // Each envelope runs in its own coroutine. If a handler suspends, a later envelope can be
        // handled before it finishes.
        viewModelScope.launch {
            when (envelope.type) {
                SignalingMessageType.CALL_INVITE -> {
                    // An invite that arrives while a call is up is not taken, so the call keeps its
                    // id. The caller's echo of its own invite arrives while it is Connecting.
                    val current = _state.value
                    if (current is CallState.InCall || current is CallState.Connecting && !isOutgoingCall) return@launch
                    // Esta instância é de CHAMADA OUTBOUND (caller foi o iniciador).
                    // NÃO sobrescrever o estado — o aparelho do caller já está em Dialing.
                    if (isOutgoingCall) {
                        // On the caller, the echoed CALL_INVITE is the only place activeCallId
                        // gets set. Until then the ICE callback sends nothing and endCall sends no
                        // CALL_END.
                        activeCallId = envelope.callId
                        runCatching { deepLinkHandler.requestActiveCall(envelope.callId) }
                        return@launch
                    }
                    // Receptor: exibir a chamada recebida para aceitar ou recusar.
                    val invite = SignalingPayloads.readInvite(envelope.payload)
                    // The receiver keeps the invite's id so that candidates and the answer are
                    // sent under it.
                    activeCallId = envelope.callId
                    _state.value = CallState.Incoming(
                        callId = envelope.callId,
                        callerName = invite.callerName ?: "Desconhecido",
                        isVideo = invite.isVideo,
                    )
                }
                SignalingMessageType.SDP_OFFER -> {
                    // Offer chegou: configurar WebRTC e criar answer.
                    val sdp = SignalingPayloads.readSdp(envelope.payload) ?: return@launch
                    // Se o vídeo não arrancou, cair para apenas áudio e avisar o UI.
                    val isVideo = activeIsVideo
                    // handleOffer reports whether video actually started. On failure,
                    // activeIsVideo is cleared, so the InCall built on connect is audio-only with
                    // camera and speaker off.
                    val videoStarted = webRTCManager.handleOffer(sdp, isVideo = isVideo)
                    if (isVideo && !videoStarted) {
                        activeIsVideo = false
                        _videoFallbackEvent.tryEmit(Unit)
                    }
                    // The id saved from the invite takes priority over the one carried by this
                    // envelope.
                    val callId = activeCallId ?: envelope.callId
                    // Apenas o receptor (não-isOutgoingCall) cria e envia a answer.
                    if (isOutgoingCall || callId.isNullOrEmpty()) return@launch
                    val answer = webRTCManager.createAnswer()
                    signalingClient.sendEnvelope(
                        SignalingEnvelope(
                            type = SignalingMessageType.SDP_ANSWER,
                            callId = callId,
                            payload = SignalingPayloads.sdpAnswer(answer),
                        )
                    )
                }
                SignalingMessageType.SDP_ANSWER -> {
                    val sdp = SignalingPayloads.readSdp(envelope.payload) ?: return@launch
                    webRTCManager.handleAnswer(sdp)
                }
                SignalingMessageType.ICE_CANDIDATE -> {
                    val ice = SignalingPayloads.readIceCandidate(envelope.payload) ?: return@launch
                    webRTCManager.addIceCandidate(ice.sdpMid, ice.sdpMLineIndex, ice.candidate)
                }
                SignalingMessageType.CALL_END,
                SignalingMessageType.CALL_CANCEL,
                SignalingMessageType.CALL_DECLINE -> {
                    // The end of an invite not taken while this call was up leaves this call alone.
                    if (activeCallId != null && envelope.callId != activeCallId) return@launch
                    // The reason is the enum name in lower case, for example CALL_DECLINE becomes
                    // "call_decline".
                    endCall(reason = envelope.type.name.lowercase())
                }
                SignalingMessageType.CALL_ACCEPT -> {
                    // Chamada aceite — iniciar WebRTC: criar Offer com o callId do envelope
                    _state.value = CallState.Connecting
                    // The offer is created after the state moves to Connecting. The video flag may
                    // drop to false here before onWebRTCConnected reads it.
                    val offerResult = webRTCManager.createOffer(activeIsVideo)
                    if (activeIsVideo && !offerResult.videoStarted) {
                        activeIsVideo = false
                        _videoFallbackEvent.tryEmit(Unit)
                    }
                    signalingClient.sendEnvelope(
                        SignalingEnvelope(
                            type = SignalingMessageType.SDP_OFFER,
                            callId = envelope.callId,
                            payload = SignalingPayloads.sdpOffer(offerResult.sdp),
                        )
                    )
                }
                SignalingMessageType.CALL_ERROR -> {
                    // The reason falls back to "erro" when the payload has no "message" field.
                    val msg = envelope.payload?.get("message")?.asString ?: "erro"
                    // With the id cleared first, endCall tells neither the server nor the peer and
                    // only tears the call down here.
                    activeCallId = null
                    endCall(reason = "erro: $msg")
                }
                SignalingMessageType.WEBRTC_CONNECTED -> {
                    // Parceiro confirmou conexão — nada a fazer aqui
                }
                SignalingMessageType.WEBRTC_DISCONNECTED -> {
                    // Parceiro desconectou — nada a fazer aqui; a perda de ligação local
                    // chega via callback de estado da peer connection.
                }
                SignalingMessageType.CALL_RINGING -> {
                    // Nada a fazer — UI já em Dialing
                }
            }
        }
    }

    private fun onWebRTCConnected() {
        // Without an active id, CONNECTED is ignored and the state never reaches InCall.
        val callId = activeCallId ?: return
        val isVideo = activeIsVideo
        _state.value = CallState.InCall(
            callId = callId,
            isVideo = isVideo,
            muteOn = false,
            cameraOn = isVideo,
            speakerOn = isVideo,
            durationSec = 0,
        )
        // Iniciar audio routing: vídeo → SPEAKER, áudio-only → EARPIECE
        audioRouter.start()
        audioRouter.selectDevice(if (isVideo) AudioDevice.SPEAKER else AudioDevice.EARPIECE)
        // Iniciar monitorização de qualidade
        qualityMonitor.start(callId)
        startTimer()
        // Notificar o parceiro que a conexão WebRTC foi confirmada.
        // Ambos os lados (caller e receptor) enviam ao conectar.
        signalingClient.sendEnvelope(
            SignalingEnvelope(type = SignalingMessageType.WEBRTC_CONNECTED, callId = callId)
        )
    }

    private fun onWebRTCDisconnected() {
        val call = _state.value as? CallState.InCall
        // A drop before InCall has no reconnect path and ends the call at once.
        if (call == null) {
            // Chamada não estava em progresso — terminar normalmente
            endCall(reason = "disconnected")
            return
        }
        // DISCONNECTED and FAILED can both arrive for one outage. Only the first one starts a
        // reconnect attempt.
        if (call.reconnecting) {
            // Já a tentar reconectar — ignorar callbacks duplicados
            return
        }
        val callId = activeCallId ?: return
        // The flag is set before the job is launched, so callbacks arriving in the meantime hit
        // the guard above.
        _state.value = call.copy(reconnecting = true)
        reconnectJob?.cancel()
        reconnectJob = viewModelScope.launch {
            // Tentar re-negociar via ICE restart (não requer novo CALL_INVITE)
            runCatching {
                // A failed ICE restart is only logged. The call still waits the full timeout
                // before ending.
                val newSdp = webRTCManager.createIceRestartOffer()
                signalingClient.sendEnvelope(
                    SignalingEnvelope(
                        type = SignalingMessageType.SDP_OFFER,
                        callId = callId,
                        payload = SignalingPayloads.sdpOffer(newSdp),
                    )
                )
            }.onFailure { e ->
                Log.w(TAG, "ICE restart falhou: ${e.message}", e)
            }
            // Aguardar timeout. Se a ligação voltar a CONNECTED antes, o reconnectJob é
            // cancelado no callback de estado e reconnecting passa a false.
            delay(reconnectTimeoutMs)
            // This is checked again after the delay. If the state already left InCall, for example
            // through endCall, nothing more happens.
            val stillReconnecting = (_state.value as? CallState.InCall)?.reconnecting == true
            if (stillReconnecting) {
                Log.w(TAG, "ICE restart timeout — a terminar chamada")
                endCall(reason = "reconnect_timeout")
            }
        }
    }

    private fun startTimer() {
        timerJob?.cancel()
        timerJob = viewModelScope.launch {
            var elapsed = 0
            // The elapsed count comes from ticks, not wall time, and keeps running through
            // reconnecting. After 3 ticks, elapsedSeconds is 3. Ticks that arrive outside InCall
            // still advance the count.
            tickerProvider.ticker(1000L).collect {
                elapsed++
                val call = _state.value as? CallState.InCall ?: return@collect
                _state.value = call.copy(durationSec = elapsed)
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        timerJob?.cancel()
        reconnectJob?.cancel()
        qualityMonitor.stop()
        audioRouter.stop()
        webRTCManager.endCall()
    }
}
