/*
 * Wraps the native WebRTC stack for a call: initialize builds the factory once, then createOffer
 * or handleOffer lazily create the PeerConnection and the local tracks, and the SDP methods turn
 * SdpObserver callbacks into suspending calls. ICE candidates, ICE state changes and a newly
 * arrived remote video track are reported through the three nullable callback properties. Camera
 * capture, screen capture and audio each keep their own capturer, source, helper and sender
 * fields. endCall releases these and nulls the PeerConnection, so the next offer builds a new
 * connection while the factory, ICE servers and quality preset carry over.
 */
package com.melletia.app.call

import android.media.projection.MediaProjection
import android.util.Log
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.DataChannel
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RtpReceiver
import org.webrtc.RtpSender
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoCapturer
import org.webrtc.VideoSink
import org.webrtc.VideoSource
import org.webrtc.VideoTrack

/**
 * Wrapper fino sobre o stack WebRTC nativo. Mantém PeerConnection e tracks e
 * expõe callbacks de alto nível. Uma falha ao iniciar a câmara cai para
 * fallback (áudio-only) sem crashar.
 */
@Singleton
class WebRTCManager @Inject constructor() {

    /**
     * Created once per instance and shared by both codec factories and every SurfaceTextureHelper,
     * so renderers given eglBaseContext use the same EGL context as capture and decoding.
     */
    private val eglBase: EglBase = EglBase.create()
    /**
     * Null until initialize runs; createPeerConnection, ensureLocalTracks and startScreenShare
     * bail out while it is absent, and initialize uses it as its run-once guard.
     */
    private var factory: PeerConnectionFactory? = null
    /**
     * Read only when a PeerConnection is created, so calling setIceServers during a call does not
     * change the current connection.
     */
    private var iceServers: List<PeerConnection.IceServer> = emptyList()
    private var peerConnection: PeerConnection? = null

    /**
     * Needed later by the camera enumerator and by both capturers' initialize calls.
     */
    private var appContext: android.content.Context? = null

    private var audioSource: AudioSource? = null
    private var localAudioTrack: AudioTrack? = null
    private var localVideoTrack: VideoTrack? = null
    private var remoteVideoTrack: VideoTrack? = null

    private var videoCapturer: CameraVideoCapturer? = null
    private var videoSource: VideoSource? = null
    private var surfaceTextureHelper: SurfaceTextureHelper? = null

    private var localVideoSink: VideoSink? = null
    private var remoteVideoSink: VideoSink? = null

    /**
     * Tracks whether the call negotiates video; createIceRestartOffer and createAnswer read it,
     * and it is cleared when local camera capture fails.
     */
    private var currentIsVideo: Boolean = false
    /**
     * Cached camera sender, so applyBitrate caps the camera stream rather than the screen-share
     * one.
     */
    private var videoSender: RtpSender? = null
    /**
     * Kept across calls, so a preset chosen before the camera starts is the one ensureLocalTracks
     * uses for startCapture.
     */
    private var currentPreset: VideoQualityPreset = VideoQualityPreset.HIGH

    /**
     * All three are invoked from inside the PeerConnection observer; null candidates and states
     * are dropped before they get here.
     */
    var onIceCandidate: ((IceCandidate) -> Unit)? = null
    var onConnectionStateChange: ((PeerConnection.IceConnectionState) -> Unit)? = null
    var onRemoteTrackAdded: (() -> Unit)? = null

    val eglBaseContext: EglBase.Context get() = eglBase.eglBaseContext

    /**
     * Inicializa o factory nativo. NÃO toca em câmara/microfone — os tracks
     * locais são criados em [ensureLocalTracks].
     */
    fun initialize(context: android.content.Context) {
        // Makes repeated calls a no-op, so PeerConnectionFactory.initialize runs at most once per
        // instance.
        if (factory != null) return
        appContext = context.applicationContext
        val options = PeerConnectionFactory.InitializationOptions.builder(context)
            .setEnableInternalTracer(false)
            .createInitializationOptions()
        PeerConnectionFactory.initialize(options)

        // The two true flags enable the Intel VP8 encoder and H.264 high profile; both codec
        // factories share eglBase so hardware codecs can work with the capture textures.
        factory = PeerConnectionFactory.builder()
            .setVideoEncoderFactory(DefaultVideoEncoderFactory(eglBaseContext, true, true))
            .setVideoDecoderFactory(DefaultVideoDecoderFactory(eglBaseContext))
            .createPeerConnectionFactory()
    }

    fun setIceServers(servers: List<IceServerDto>) {
        // Replaces any previous list; each DTO becomes one IceServer, and username and password
        // are set only when present, so entries without credentials are built from the URLs alone.
        iceServers = servers.map { dto ->
            val builder = PeerConnection.IceServer.builder(dto.urls)
            dto.username?.let { builder.setUsername(it) }
            dto.credential?.let { builder.setPassword(it) }
            builder.createIceServer()
        }
    }

    private fun createPeerConnection(): PeerConnection? {
        val f = factory ?: return null
        // With no configured servers a single public STUN server is used, so the connection can
        // still gather server-reflexive candidates.
        val servers = iceServers.ifEmpty {
            listOf(
                PeerConnection.IceServer.builder("stun:stun.l.google.com:19302").createIceServer(),
            )
        }
        // Unified Plan gives each addTrack its own RtpSender and reports remote tracks through
        // onAddTrack; MAXBUNDLE and REQUIRE put all media and RTCP on one transport.
        val rtcConfig = PeerConnection.RTCConfiguration(servers).apply {
            sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
            bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE
            rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE
            keyType = PeerConnection.KeyType.ECDSA
        }

        return f.createPeerConnection(
            rtcConfig,
            object : PeerConnection.Observer {
                override fun onSignalingChange(state: PeerConnection.SignalingState?) {}
                override fun onIceConnectionChange(state: PeerConnection.IceConnectionState?) {
                    state?.let { onConnectionStateChange?.invoke(it) }
                }
                override fun onIceConnectionReceivingChange(receiving: Boolean) {}
                override fun onIceGatheringChange(state: PeerConnection.IceGatheringState?) {}
                override fun onIceCandidate(candidate: IceCandidate?) {
                    candidate?.let { onIceCandidate?.invoke(it) }
                }
                override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>?) {}
                override fun onAddStream(stream: MediaStream?) {}
                override fun onRemoveStream(stream: MediaStream?) {}
                override fun onDataChannel(dc: DataChannel?) {}
                override fun onRenegotiationNeeded() {}
                // Only video tracks are acted on; remote audio tracks pass through without any
                // handling here.
                override fun onAddTrack(receiver: RtpReceiver?, streams: Array<out MediaStream>?) {
                    val track = receiver?.track()
                    if (track is VideoTrack) {
                        // Takes the same lock as setRemoteVideoSink, so a sink set concurrently
                        // ends up attached once, either here or there.
                        synchronized(this@WebRTCManager) {
                            remoteVideoTrack = track
                            remoteVideoSink?.let { track.addSink(it) }
                        }
                        // Called outside the lock, after any sink has already been attached.
                        onRemoteTrackAdded?.invoke()
                    }
                }
            },
        )
    }

    /** Cria tracks locais (áudio + vídeo opcional). Devolve `false` se o vídeo foi pedido e não arrancou. */
    private fun ensureLocalTracks(isVideo: Boolean): Boolean {
        // Without a factory nothing can be created: an audio-only request still reports success, a
        // video request reports failure.
        val f = factory ?: return !isVideo
        // The audio track is created once and reused by later offers; the audio and video tracks
        // share one stream id so the remote side groups them.
        if (localAudioTrack == null) {
            val source = f.createAudioSource(MediaConstraints())
            audioSource = source
            localAudioTrack = f.createAudioTrack("MELLETIA_AUDIO", source)
            peerConnection?.addTrack(localAudioTrack, listOf("MELLETIA_STREAM"))
        }
        if (isVideo && localVideoTrack == null) {
            try {
                val ctx = appContext ?: return false
                val enumerator = Camera2Enumerator(ctx)
                // Prefers a front-facing camera, then any camera; with none, the exception reaches
                // the catch below and the call falls back to audio.
                val deviceName = enumerator.deviceNames.firstOrNull { enumerator.isFrontFacing(it) }
                    ?: enumerator.deviceNames.firstOrNull()
                    ?: throw IllegalStateException("Nenhuma câmara disponível")
                val capturer = enumerator.createCapturer(deviceName, null)
                    ?: throw IllegalStateException("Não foi possível criar capturer para $deviceName")
                videoCapturer = capturer
                // The capture helper shares eglBase so captured frames are textures the encoder
                // can take directly.
                surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", eglBaseContext)
                val source = f.createVideoSource(capturer.isScreencast)
                videoSource = source
                // initialize must come before startCapture; it wires the capturer's frames into
                // the video source's observer.
                capturer.initialize(surfaceTextureHelper, ctx, source.capturerObserver)
                val preset = currentPreset.resolved()
                capturer.startCapture(preset.width, preset.height, preset.fps)
                val track = f.createVideoTrack("MELLETIA_VIDEO", source)
                localVideoTrack = track
                localVideoSink?.let { track.addSink(it) }
                // Kept so applyBitrate targets this sender; the sink is attached first so a
                // preview set earlier starts showing frames.
                videoSender = peerConnection?.addTrack(track, listOf("MELLETIA_STREAM"))
                applyBitrate(preset.maxBitrateBps)
            } catch (t: Throwable) {
                Log.w(TAG, "Falha ao iniciar captura de vídeo — fallback para áudio: ${t.message}", t)
                cleanupVideoResources()
                return false
            }
        }
        return true
    }

    /**
     * Undoes whichever steps of camera setup succeeded; stopCapture is wrapped separately so its
     * failure does not skip the dispose calls.
     */
    private fun cleanupVideoResources() {
        try { videoCapturer?.stopCapture() } catch (_: Throwable) {}
        videoCapturer?.dispose()
        videoSource?.dispose()
        surfaceTextureHelper?.dispose()
        localVideoTrack = null
        videoCapturer = null
        videoSource = null
        surfaceTextureHelper = null
        videoSender = null
    }

    /** Altera em runtime a resolução/FPS do capturer e o bitrate máximo do RTP sender. */
    fun applyQualityPreset(preset: VideoQualityPreset) {
        // Stored first, so a camera started later uses this preset even when no capturer is
        // running now.
        currentPreset = preset
        val r = preset.resolved()
        try {
            // Capture is restarted to pick up the new width, height and fps; with no camera the
            // block does nothing.
            videoCapturer?.let {
                it.stopCapture()
                it.startCapture(r.width, r.height, r.fps)
            }
        } catch (t: Throwable) {
            Log.w(TAG, "applyQualityPreset capturer: ${t.message}")
        }
        // Runs even if the capture restart failed, because the sender's bitrate does not depend on
        // the capturer.
        applyBitrate(r.maxBitrateBps)
    }

    private fun applyBitrate(maxBitrateBps: Int) {
        // When no sender is cached, falls back to the first non-screen sender whose track kind is
        // "video" and caches it. With no such sender, nothing is applied.
        val sender = videoSender ?: peerConnection?.senders?.firstOrNull {
            it.track()?.kind() == "video" && it.track()?.id() != "MELLETIA_SCREEN"
        } ?: return
        videoSender = sender
        try {
            // The parameters object is a copy: the new cap reaches the encoder only through
            // setParameters, and every encoding gets the same maxBitrateBps.
            val params = sender.parameters ?: return
            params.encodings.forEach { enc ->
                enc.maxBitrateBps = maxBitrateBps
            }
            sender.setParameters(params)
        } catch (t: Throwable) {
            Log.w(TAG, "applyBitrate: ${t.message}")
        }
    }

    /**
     * videoStarted is true for audio-only requests and false only when video was requested and the
     * camera did not start.
     */
    data class OfferResult(val sdp: String, val videoStarted: Boolean)

    suspend fun createOffer(isVideo: Boolean): OfferResult {
        currentIsVideo = isVideo
        /**
         * Reuses an existing connection, so a second offer before endCall renegotiates on the same
         * peer.
         */
        peerConnection = peerConnection ?: createPeerConnection()
        val videoOk = ensureLocalTracks(isVideo)
        /**
         * Example: isVideo = true with a failed camera gives videoOk = false, so actualIsVideo and
         * currentIsVideo become false and the offer asks not to receive video.
         */
        val actualIsVideo = isVideo && videoOk
        if (!videoOk && isVideo) currentIsVideo = false
        val constraints = MediaConstraints().apply {
            mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"))
            mandatory.add(
                MediaConstraints.KeyValuePair(
                    "OfferToReceiveVideo",
                    actualIsVideo.toString(),
                ),
            )
        }
        /**
         * Suspends until the library answers: resumes with the description, or throws on failure
         * or a null SDP.
         */
        val desc = suspendCancellableCoroutine<SessionDescription> { cont ->
            peerConnection?.createOffer(object : SdpObserver {
                override fun onCreateSuccess(sdp: SessionDescription?) {
                    if (sdp != null) cont.resume(sdp) else cont.resumeWithException(IllegalStateException("SDP null"))
                }
                override fun onSetSuccess() {}
                override fun onCreateFailure(error: String?) {
                    cont.resumeWithException(IllegalStateException("createOffer: $error"))
                }
                override fun onSetFailure(error: String?) {}
            }, constraints)
        }
        /**
         * The offer is applied locally before it is returned; ICE gathering, and so
         * onIceCandidate, starts only after this step.
         */
        setLocalDescription(desc)
        return OfferResult(sdp = desc.description, videoStarted = videoOk)
    }

    /** Recria a oferta com `IceRestart=true` para forçar um novo ciclo de ICE. */
    suspend fun createIceRestartOffer(): String {
        // Only valid once an offer or answer has created the connection; otherwise it throws at
        // once.
        val pc = peerConnection ?: throw IllegalStateException("sem peerConnection")
        val constraints = MediaConstraints().apply {
            mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"))
            mandatory.add(
                MediaConstraints.KeyValuePair("OfferToReceiveVideo", currentIsVideo.toString()),
            )
            // IceRestart makes new ICE credentials, so both sides gather and exchange candidates
            // again over the existing session.
            mandatory.add(MediaConstraints.KeyValuePair("IceRestart", "true"))
        }
        val desc = suspendCancellableCoroutine<SessionDescription> { cont ->
            pc.createOffer(object : SdpObserver {
                override fun onCreateSuccess(sdp: SessionDescription?) {
                    if (sdp != null) cont.resume(sdp) else cont.resumeWithException(IllegalStateException("SDP null"))
                }
                override fun onSetSuccess() {}
                override fun onCreateFailure(error: String?) {
                    cont.resumeWithException(IllegalStateException("createIceRestartOffer: $error"))
                }
                override fun onSetFailure(error: String?) {}
            }, constraints)
        }
        setLocalDescription(desc)
        return desc.description
    }

    /**
     * Expects handleOffer to have run first, since an answer needs the remote offer applied and
     * currentIsVideo set.
     */
    suspend fun createAnswer(): String {
        val constraints = MediaConstraints().apply {
            mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"))
            mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveVideo", currentIsVideo.toString()))
        }
        val desc = suspendCancellableCoroutine<SessionDescription> { cont ->
            peerConnection?.createAnswer(object : SdpObserver {
                override fun onCreateSuccess(sdp: SessionDescription?) {
                    if (sdp != null) cont.resume(sdp) else cont.resumeWithException(IllegalStateException("SDP null"))
                }
                override fun onSetSuccess() {}
                override fun onCreateFailure(error: String?) {
                    cont.resumeWithException(IllegalStateException("createAnswer: $error"))
                }
                override fun onSetFailure(error: String?) {}
            }, constraints)
        }
        // Applying the answer locally starts ICE gathering on the answering side.
        setLocalDescription(desc)
        return desc.description
    }

    /**
     * Cria localmente o peer + tracks e aplica a oferta remota.
     * Retorna `false` se o vídeo foi pedido e a captura local não arrancou.
     */
    suspend fun handleOffer(sdp: String, isVideo: Boolean): Boolean {
        currentIsVideo = isVideo
        peerConnection = peerConnection ?: createPeerConnection()
        // Same track setup as createOffer; the returned flag tells the caller whether the camera
        // actually started.
        val videoOk = ensureLocalTracks(isVideo)
        if (!videoOk && isVideo) currentIsVideo = false
        val desc = SessionDescription(SessionDescription.Type.OFFER, sdp)
        // Applied after the local tracks exist, so the answer created next can include them.
        setRemoteDescription(desc)
        return videoOk
    }

    /**
     * Completes negotiation on the offering side after createOffer set the local offer.
     */
    suspend fun handleAnswer(sdp: String) {
        val desc = SessionDescription(SessionDescription.Type.ANSWER, sdp)
        setRemoteDescription(desc)
    }

    /**
     * Candidates that arrive while there is no peer connection are dropped.
     */
    fun addIceCandidate(sdpMid: String?, sdpMLineIndex: Int, candidate: String) {
        peerConnection?.addIceCandidate(IceCandidate(sdpMid, sdpMLineIndex, candidate))
    }

    /**
     * Attaches at once if the camera track exists; otherwise ensureLocalTracks attaches the stored
     * sink when it creates the track.
     */
    fun setLocalVideoSink(sink: VideoSink?) {
        localVideoSink = sink
        if (sink != null) localVideoTrack?.addSink(sink)
    }

    fun setRemoteVideoSink(sink: VideoSink?) {
        // The old sink is detached before the swap, so the previous renderer stops receiving
        // remote frames.
        synchronized(this) {
            remoteVideoSink?.let { remoteVideoTrack?.removeSink(it) }
            remoteVideoSink = sink
            if (sink != null) remoteVideoTrack?.addSink(sink)
        }
    }

    /**
     * Returns the new enabled state, so true means audio is being sent; with no audio track it
     * returns false and changes nothing.
     */
    fun toggleMute(): Boolean {
        val track = localAudioTrack ?: return false
        val newState = !track.enabled()
        track.setEnabled(newState)
        return newState
    }

    /**
     * Same contract as toggleMute: true means the camera track is now enabled, false with no
     * camera track.
     */
    fun toggleCamera(): Boolean {
        val track = localVideoTrack ?: return false
        val newState = !track.enabled()
        track.setEnabled(newState)
        return newState
    }

    fun switchCamera() {
        // Passes no completion handler, so the result of the switch is not reported.
        videoCapturer?.switchCamera(null)
    }

    /** Captura de ecrã. Requer resultado de `MediaProjectionManager` (token de permissão). */
    private var screenCapturer: VideoCapturer? = null
    /**
     * Screen-share state is separate from the camera fields, so both can run at once as two tracks
     * on two streams.
     */
    private var screenSource: VideoSource? = null
    private var screenTrack: VideoTrack? = null
    private var screenTextureHelper: SurfaceTextureHelper? = null
    private var screenSender: RtpSender? = null

    /**
     * Requires initialize; a second call while sharing is active returns without change, and
     * capture runs at a fixed 1280x720 and 15 fps.
     */
    fun startScreenShare(mediaProjectionData: android.content.Intent) {
        val f = factory ?: return
        val ctx = appContext ?: return
        if (screenCapturer != null) return
        val capturer = org.webrtc.ScreenCapturerAndroid(
            mediaProjectionData,
            object : MediaProjection.Callback() {
                override fun onStop() {
                    Log.d(TAG, "MediaProjection terminada pelo sistema")
                }
            },
        )
        screenCapturer = capturer
        screenTextureHelper = SurfaceTextureHelper.create("ScreenCaptureThread", eglBaseContext)
        val source = f.createVideoSource(capturer.isScreencast)
        screenSource = source
        capturer.initialize(screenTextureHelper, ctx, source.capturerObserver)
        capturer.startCapture(1280, 720, 15)
        val track = f.createVideoTrack("MELLETIA_SCREEN", source)
        screenTrack = track
        // The sender is kept so stopScreenShare can remove exactly this track from the connection.
        screenSender = peerConnection?.addTrack(track, listOf("MELLETIA_SCREEN_STREAM"))
    }

    /**
     * Each step is null-guarded, so it also works when no share is active, which lets endCall call
     * it unconditionally.
     */
    fun stopScreenShare() {
        try { screenCapturer?.stopCapture() } catch (t: Throwable) {
            Log.w(TAG, "stopScreenShare: ${t.message}")
        }
        // The sender is removed from the connection before the capturer, source and helper are
        // disposed.
        screenSender?.let { peerConnection?.removeTrack(it) }
        screenCapturer?.dispose()
        screenSource?.dispose()
        screenTextureHelper?.dispose()
        screenCapturer = null
        screenSource = null
        screenTrack = null
        screenSender = null
        screenTextureHelper = null
    }

    /**
     * Tears down screen share first, then camera, then local tracks, then the PeerConnection, and
     * the audio source last.
     */
    fun endCall() {
        stopScreenShare()
        try { videoCapturer?.stopCapture() } catch (t: Throwable) {
            Log.w(TAG, "stopCapture: ${t.message}")
        }
        videoCapturer?.dispose()
        videoSource?.dispose()
        surfaceTextureHelper?.dispose()
        localVideoTrack?.dispose()
        localVideoTrack = null
        localAudioTrack?.dispose()
        localAudioTrack = null
        // The remote track belongs to the connection and goes away with its dispose, so only the
        // reference is cleared here.
        remoteVideoTrack = null
        videoCapturer = null
        videoSource = null
        surfaceTextureHelper = null
        videoSender = null
        // close ends the session before dispose frees the native object; the reference is nulled
        // so the next createOffer or handleOffer builds a new one.
        peerConnection?.close()
        peerConnection?.dispose()
        peerConnection = null
        audioSource?.dispose()
        audioSource = null
    }

    /**
     * Exposes the live connection, which is null before the first offer and after endCall.
     */
    fun peerConnection(): PeerConnection? = peerConnection

    /**
     * Resumes once the description is applied and throws on failure; the onCreate callbacks never
     * fire for a set operation.
     */
    private suspend fun setLocalDescription(desc: SessionDescription) {
        suspendCancellableCoroutine<Unit> { cont ->
            peerConnection?.setLocalDescription(object : SdpObserver {
                override fun onCreateSuccess(sdp: SessionDescription?) {}
                override fun onSetSuccess() { cont.resume(Unit) }
                override fun onCreateFailure(error: String?) {}
                override fun onSetFailure(error: String?) {
                    cont.resumeWithException(IllegalStateException("setLocal: $error"))
                }
            }, desc)
        }
    }

    /**
     * Same bridge as setLocalDescription, for the remote offer or answer.
     */
    private suspend fun setRemoteDescription(desc: SessionDescription) {
        suspendCancellableCoroutine<Unit> { cont ->
            peerConnection?.setRemoteDescription(object : SdpObserver {
                override fun onCreateSuccess(sdp: SessionDescription?) {}
                override fun onSetSuccess() { cont.resume(Unit) }
                override fun onCreateFailure(error: String?) {}
                override fun onSetFailure(error: String?) {
                    cont.resumeWithException(IllegalStateException("setRemote: $error"))
                }
            }, desc)
        }
    }

    companion object {
        private const val TAG = "WebRTCManager"
    }
}
