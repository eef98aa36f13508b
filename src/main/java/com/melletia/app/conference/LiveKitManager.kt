package com.melletia.app.conference

import android.content.Context
import android.content.Intent
import io.livekit.android.ConnectOptions
import io.livekit.android.LiveKit
import io.livekit.android.RoomOptions
import io.livekit.android.e2ee.BaseKeyProvider
import io.livekit.android.e2ee.E2EEOptions
import io.livekit.android.events.RoomEvent
import io.livekit.android.room.Room
import io.livekit.android.room.participant.Participant
import io.livekit.android.room.participant.RemoteParticipant
import io.livekit.android.room.track.LocalVideoTrack
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.VideoTrack
import io.livekit.android.room.track.screencapture.ScreenCaptureParams
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import livekit.org.webrtc.PeerConnection
import org.json.JSONObject

@Singleton
class LiveKitManager @Inject constructor() {

    // ── Private State ──────────────────────────────────────────────────
    private var room: Room? = null
    /**
     * The SupervisorJob keeps one failing child from cancelling the others. Main.immediate runs a
     * launch in place when the caller is already on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var appContext: Context? = null

    // ── Room Events ⚠️ ──────────────────────────────────────────────────
    private var eventsJob: Job? = null
    private val _connected = MutableStateFlow(false)
    private val _participants = MutableStateFlow<List<LiveKitParticipantState>>(emptyList())
    /** Connection state observed by UI. */
    val connected: StateFlow<Boolean> = _connected.asStateFlow()

    /** Live list of participants (local + remote). Rebuilt on room events. */
    val participants: StateFlow<List<LiveKitParticipantState>> = _participants.asStateFlow()

    // ── Quality & Stats ⚠️ ──────────────────────────────────────────────
    private val _connectionQuality = MutableStateFlow(MelletiaConnectionQuality.UNKNOWN)
    /** Per-poll-cycle derived quality from WebRTC getStats(). */
    val connectionQuality: StateFlow<MelletiaConnectionQuality> = _connectionQuality.asStateFlow()

    private val _activeSpeakerIdentity = MutableStateFlow<String?>(null)
    /** Identity of the dominant active speaker, null when silent. */
    val activeSpeakerIdentity: StateFlow<String?> = _activeSpeakerIdentity.asStateFlow()

    private val _statsHud = MutableStateFlow(StatsHudData())
    /** Raw numbers for the optional stats HUD overlay. */
    val statsHud: StateFlow<StatsHudData> = _statsHud.asStateFlow()

    private var statsJob: Job? = null
    private var prevBytesSent: Long = 0L
    private var prevBytesTimestamp: Long = 0L

    // ── Quality Preset ⚠️ ───────────────────────────────────────────────
    private val _qualityPreset = MutableStateFlow(QualityPreset.AUTO)
    val qualityPreset: StateFlow<QualityPreset> = _qualityPreset.asStateFlow()

    // ── Lifecycle ───────────────────────────────────────────────────────

    /**
     * Caches a long-lived application [Context]; calls after the first one
     * are ignored. [connect] also calls this.
     */
    fun initialize(context: Context) {
        // Only the first context is kept; later ones are ignored.
        if (appContext != null) return
        appContext = context.applicationContext
    }

    /**
     * Connect to a LiveKit server room.
     *
     * No-op if a room already exists.
     *
     * @param context Activity/App [Context] – [applicationContext] is cached.
     * @param url LiveKit signaling WS URL (e.g. `wss://livekit.example.com`).
     * @param token Pre-signed JWT for the room.
     * @param iceServers Optional TURN/STUN entries for `connect()`.
     */
    fun connect(
        context: Context,
        url: String,
        token: String,
        iceServers: List<ConferenceIceServerDto>? = null,
        isE2eeEnabled: Boolean = false,
        e2eeSharedKey: String? = null,
    ) {
        initialize(context)
        // This fallback covers the case where appContext is still null.
        val ctx = appContext ?: context.applicationContext
        // The room is assigned inside the launched coroutine, so this guard only sees it once that
        // code has reached the assignment.
        if (room != null) return // idempotent – do not reconnect

        scope.launch {
            val roomOptions = runCatching {
                buildRoomOptions(isE2eeEnabled, e2eeSharedKey)
            }.getOrElse {
                // E2EE was requested but could not be set up: do not join unencrypted
                _connected.value = false
                return@launch
            }
            val r = LiveKit.create(
                appContext = ctx,
                options = roomOptions,
            )
            // The room is stored and its events subscribed before connect() runs, so events raised
            // while connecting are collected and disconnect() can reach a half-open room. If
            // connect() fails, room stays set, so later connect calls return early until
            // disconnect() clears it.
            room = r
            subscribeRoomEvents(r)
            val connectOptions = buildConnectOptions(iceServers)
            runCatching {
                r.connect(url, token, connectOptions)
            }.onSuccess {
                _connected.value = true
                // The list is first built after a successful connect, because events before that
                // may have found an incomplete room.
                rebuildParticipantList()
                startStatsCollection()
            }.onFailure {
                // On failure only the flag is reset; no stats collection is started.
                _connected.value = false
            }
        }
    }

    /**
     * Build room options, with shared-key E2EE when enabled.
     *
     * LiveKit's E2EEOptions with BaseKeyProvider enables WebRTC Insertable Streams
     * frame encryption. If E2EE is enabled, [e2eeSharedKey] is required and any
     * setup failure is thrown to the caller instead of falling back to no encryption.
     */
    private fun buildRoomOptions(
        isE2eeEnabled: Boolean,
        e2eeSharedKey: String?,
    ): RoomOptions {
        if (!isE2eeEnabled) {
            return RoomOptions()
        }
        // A missing key throws here and is caught by the runCatching in connect, which aborts the
        // join instead of creating an unencrypted room.
        val sharedKey = requireNotNull(e2eeSharedKey) { "E2EE enabled without a shared key" }
        // BaseKeyProvider wraps the shared key for WebRTC frame encryption
        val keyProvider = BaseKeyProvider(
            enableSharedKey = true,
        )
        keyProvider.setSharedKey(sharedKey)
        val e2eeOptions = E2EEOptions(keyProvider = keyProvider)
        return RoomOptions(e2eeOptions = e2eeOptions)
    }

    /**
     * Build connect options with explicit ICE configuration from backend.
     */
    private fun buildConnectOptions(iceServers: List<ConferenceIceServerDto>?): ConnectOptions {
        // A null or empty list uses LiveKit's default ICE configuration.
        if (iceServers.isNullOrEmpty()) return ConnectOptions()
        val rtcIceServers = iceServers.flatMap { dto ->
            val urls = dto.urls.orEmpty().filter { it.isNotBlank() }
            // Entries with no non-blank URL are dropped rather than producing an invalid
            // IceServer.
            if (urls.isEmpty()) return@flatMap emptyList()
            val builder = PeerConnection.IceServer.builder(urls)
            // Username and password are only set when present, which suits STUN entries without
            // credentials.
            dto.username?.let { builder.setUsername(it) }
            dto.credential?.let { builder.setPassword(it) }
            listOf(builder.createIceServer())
        }
        // If every entry was dropped, the defaults are used instead of an empty server list.
        if (rtcIceServers.isEmpty()) return ConnectOptions()
        val rtcCfg = PeerConnection.RTCConfiguration(rtcIceServers)
        // Unified Plan is set explicitly on the custom configuration.
        rtcCfg.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
        return ConnectOptions(rtcConfig = rtcCfg)
    }

    private fun subscribeRoomEvents(r: Room) {
        // Cancelling the previous collector ensures only one room's events feed the state flows.
        eventsJob?.cancel()
        eventsJob = scope.launch {
                r.events.events.collect { event ->
                    when (event) {
                        is RoomEvent.ParticipantConnected,
                        is RoomEvent.ParticipantDisconnected,
                        is RoomEvent.TrackSubscribed,
                        is RoomEvent.TrackUnsubscribed,
                        is RoomEvent.TrackPublished,
                        is RoomEvent.TrackUnpublished,
                        is RoomEvent.TrackMuted,
                        is RoomEvent.TrackUnmuted,
                        is RoomEvent.ActiveSpeakersChanged -> {
                            // This runs for every event in this group, not only
                            // ActiveSpeakersChanged. The first speaker in the list is taken, and
                            // the value becomes null when the list is empty.
                            _activeSpeakerIdentity.value = r.activeSpeakers.firstOrNull()?.identity?.value
                            rebuildParticipantList()
                        }
                        is RoomEvent.ParticipantMetadataChanged -> rebuildParticipantList()
                        is RoomEvent.Disconnected -> {
                            // Only the flows are cleared here; room stays set, so connect stays a
                            // no-op until disconnect() is called.
                            _connected.value = false
                            _participants.value = emptyList()
                        }
                        else -> Unit
                    }
                }
        }
    }

    internal fun rebuildParticipantList() {
        val r = room ?: return
        val list = ArrayList<LiveKitParticipantState>()
        // The local participant is always first in the list, and remotes follow in map order.
        list += r.localParticipant.snapshot(isLocal = true)
        for (remote in r.remoteParticipants.values) {
            // Each snapshot copies the current flags and tracks, so the list changes only when it
            // is rebuilt.
            list += remote.snapshot(isLocal = false)
        }
        _participants.value = list
    }

    private fun Participant.snapshot(isLocal: Boolean): LiveKitParticipantState {
        val videoPubs = videoTrackPublications
        // A camera track is preferred. Otherwise the first non-screen-share video is used, so a
        // screen share never becomes the primary video.
        val cameraTrack = videoPubs
            .firstOrNull { it.first.source == Track.Source.CAMERA }
            ?.second as? VideoTrack
        val screenShareTrack = videoPubs
            .firstOrNull { it.first.source == Track.Source.SCREEN_SHARE }
            ?.second as? VideoTrack
        // If no camera, fall back to first non-screen video
        val primaryVideo = cameraTrack
            ?: videoPubs
                .firstOrNull { it.first.source != Track.Source.SCREEN_SHARE }
                ?.second as? VideoTrack

        return LiveKitParticipantState(
            identity = identity?.value.orEmpty(),
            name = name,
            isLocal = isLocal,
            isSpeaking = isSpeaking,
            micEnabled = isMicrophoneEnabled,
            cameraEnabled = isCameraEnabled,
            firstVideoTrack = primaryVideo,
            screenShareTrack = screenShareTrack,
            role = extractRoleFromMetadata(metadata),
        )
    }

    /**
     * Parse the `role` field from a participant's JSON metadata.
     */
    private fun extractRoleFromMetadata(metadata: String?): String? {
        // Null or blank metadata skips parsing entirely.
        if (metadata.isNullOrBlank()) return null
        return try {
            val json = JSONObject(metadata)
            // A missing, blank or unparsable role yields null.
            if (json.has("role")) json.optString("role", "").ifBlank { null } else null
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Enable/disable the local microphone.
     */
    fun setMicEnabled(enabled: Boolean) {
        val r = room ?: return
        val local = r.localParticipant ?: return
        scope.launch {
            // Errors are swallowed. The list is rebuilt either way, so the UI shows whatever state
            // the participant actually ended in.
            runCatching { local.setMicrophoneEnabled(enabled) }
            rebuildParticipantList() // reflect new state in UI immediately
        }
    }

    /** Enable/disable the local camera. */
    fun setCameraEnabled(enabled: Boolean) {
        val r = room ?: return
        val local = r.localParticipant ?: return
        scope.launch {
            runCatching { local.setCameraEnabled(enabled) }
            rebuildParticipantList()
        }
    }

    /**
     * Enable/disable screen sharing.
     *
     * Uses LiveKit's built-in `setScreenShareEnabled` which manages
     * MediaProjection and automatic track publication internally.
     * The [mediaProjectionPermissionResultData] is the Intent returned from
     * `MediaProjectionManager.createScreenCaptureIntent()` — required on
     * Android to request user permission for screen capture.
     */
    fun setScreenShareEnabled(enabled: Boolean, mediaProjectionPermissionResultData: Intent? = null) {
        val r = room ?: return
        val local = r.localParticipant ?: return
        scope.launch {
            runCatching {
                // Capture params are only built when enabling with a permission Intent. Disabling
                // always passes null.
                val params = if (enabled && mediaProjectionPermissionResultData != null) {
                    ScreenCaptureParams(
                        mediaProjectionPermissionResultData,
                        null,
                        null,
                    ) {}
                } else {
                    null
                }
                local.setScreenShareEnabled(enabled, params)
            }
            rebuildParticipantList()
        }
    }

    // ── Stats Collection ────────────────────────────────────────────────

    private companion object {
        /**
         * This is the poll interval and also the sample window for the bitrate calculation.
         */
        const val STATS_INTERVAL_MS = 3000L
    }

    private fun startStatsCollection() {
        statsJob?.cancel()
        // The counters are reset so the first bitrate sample is not a delta against a previous
        // session's byte count.
        prevBytesSent = 0L
        prevBytesTimestamp = 0L
        statsJob = scope.launch {
            while (isActive) {
                // The delay comes before the first collection, so stats first appear one interval
                // (3 s) after connecting.
                delay(STATS_INTERVAL_MS)
                collectStats()
            }
        }
    }

    /**
     * Use reflection to access the internal WebRTC PeerConnection's
     * [getStats] API and derive RTT, jitter, packet loss, and outbound bitrate.
     * The resulting quality level comes from [deriveQuality].
     */
    private fun collectStats() {
        val r = room ?: return
        try {
            val localParticipant = r.localParticipant
            // Check if there are any track publications
            val pubs = localParticipant.trackPublications
            // With nothing published there is nothing to measure, and the HUD keeps its last
            // values.
            if (pubs.isEmpty()) return

            // Reflection: access engine field in Room
            val roomClass = r.javaClass
            // Each private field lookup throws if the field is absent. The catch below then
            // swallows it, so the HUD and quality keep their previous values.
            val engineField = roomClass.getDeclaredField("engine")
            engineField.isAccessible = true
            val engine = engineField.get(r)

            val publisherField = engine.javaClass.getDeclaredField("publisher")
            publisherField.isAccessible = true
            val publisher = publisherField.get(engine) ?: return

            val pcField = publisher.javaClass.getDeclaredField("peerConnection")
            pcField.isAccessible = true
            // If the publisher has no peer connection yet, this cycle is skipped.
            val pc = pcField.get(publisher) as? PeerConnection ?: return

            pc.getStats { report ->
                var totalRtt = 0.0
                var rttCount = 0
                var totalJitter = 0.0
                var jitterCount = 0
                var totalPacketsLost = 0L
                var totalPacketsReceived = 0L
                var totalBytesSent = 0L

                for (entry in report.getStatsMap()) {
                    val stat = entry.value
                    val statMap = stat.members
                    when (stat.type) {
                        "candidate-pair" -> {
                            if ((statMap["state"] as? String) == "succeeded") {
                                (statMap["currentRoundTripTime"] as? Number)?.let {
                                    // currentRoundTripTime is in seconds, so 0.045 becomes 45 ms.
                                    // The result is averaged over every succeeded candidate pair.
                                    totalRtt += it.toDouble() * 1000
                                    rttCount++
                                }
                            }
                        }
                        "inbound-rtp" -> {
                            (statMap["packetsLost"] as? Number)?.let { totalPacketsLost += it.toLong() }
                            (statMap["packetsReceived"] as? Number)?.let { totalPacketsReceived += it.toLong() }
                            (statMap["jitter"] as? Number)?.let {
                                // Jitter is reported in seconds, so 0.012 becomes 12 ms. It is
                                // averaged across inbound streams.
                                totalJitter += it.toDouble() * 1000
                                jitterCount++
                            }
                        }
                        "outbound-rtp" -> {
                            (statMap["bytesSent"] as? Number)?.let { totalBytesSent += it.toLong() }
                        }
                    }
                }

                val rttMs = if (rttCount > 0) totalRtt / rttCount else 0.0
                val jitterMs = if (jitterCount > 0) totalJitter / jitterCount else 0.0
                val totalPackets = totalPacketsLost + totalPacketsReceived
                // packetsLost and packetsReceived are cumulative counters, so this is the loss
                // rate since the streams started, not just the last interval. For example, 5 lost
                // and 95 received gives 5%.
                val packetLossPct = if (totalPackets > 0)
                    (totalPacketsLost.toDouble() / totalPackets) * 100.0
                else 0.0

                // ── Outbound bitrate derivation ────────────────────────
                val now = System.currentTimeMillis()
                // The first sample after a (re)start has no previous point, so it reports 0 kbps.
                val outboundKbps = if (prevBytesTimestamp > 0) {
                    val deltaBytes = totalBytesSent - prevBytesSent
                    val deltaTime = now - prevBytesTimestamp
                    // Bits divided by milliseconds gives kbps. For example, 375,000 bytes over
                    // 3,000 ms is 3,000,000 bits / 3,000 = 1,000 kbps. Integer division drops any
                    // fraction.
                    if (deltaTime > 0) ((deltaBytes * 8) / deltaTime).toInt() else 0
                } else 0
                prevBytesSent = totalBytesSent
                prevBytesTimestamp = now

                // The HUD receives raw averages even when a value is 0 because no stat of that
                // kind was found.
                _statsHud.value = StatsHudData(
                    roundTripTimeMs = rttMs,
                    jitterMs = jitterMs,
                    packetLossPercent = packetLossPct,
                    bitrateKbps = outboundKbps,
                )

                _connectionQuality.value = deriveQuality(rttMs, packetLossPct, outboundKbps)
            }
        } catch (_: Exception) {
            // Reflection may fail if LiveKit internals change — safe to ignore
        }
    }

    /**
     * Heuristic quality derivation:
     *   PL >15% or RTT >500ms                       -> LOST
     *   PL >5% or RTT >300ms or bitrate 1..99 kbps  -> POOR
     *   PL >2% or RTT >150ms                        -> GOOD
     *   otherwise                                   -> EXCELLENT
     */
    private fun deriveQuality(
        rttMs: Double,
        packetLossPercent: Double,
        bitrateKbps: Int,
    ): MelletiaConnectionQuality {
        return when {
            // Branches are checked top to bottom and the first match wins. For example, RTT 200 ms
            // with 1% loss gives GOOD, and RTT 350 ms with 1% loss gives POOR. A bitrate of 0 is
            // outside 1..99, so an idle sender or the first sample does not count as POOR.
            packetLossPercent > 15.0 || rttMs > 500.0 -> MelletiaConnectionQuality.LOST
            packetLossPercent > 5.0 || rttMs > 300.0 ||
                (bitrateKbps in 1..99) -> MelletiaConnectionQuality.POOR
            packetLossPercent > 2.0 || rttMs > 150.0 -> MelletiaConnectionQuality.GOOD
            else -> MelletiaConnectionQuality.EXCELLENT
        }
    }

    // ── Quality Preset ──────────────────────────────────────────────────

    fun setQualityPreset(preset: QualityPreset) {
        // The preset is stored before the room check, so the flow reflects the choice even when no
        // room exists.
        _qualityPreset.value = preset
        val r = room ?: return
        val local = r.localParticipant
        // Reconfigure camera encoding through the peer connection's video sender
        scope.launch {
            try {
                // Get the local camera video track
                val videoPub = local.videoTrackPublications
                    .firstOrNull { it.first.source == Track.Source.CAMERA }
                val videoTrack = videoPub?.second as? LocalVideoTrack ?: return@launch
                // Reflection to access the sender and update encoding
                val rtcTrack = videoTrack.rtcTrack
                // The camera's sender is found by matching this track id against the senders'
                // track ids.
                val videoSenderId = rtcTrack.id()
                // Access the engine to get the peer connection and update encodings
                val roomClass = r.javaClass
                val engineField = roomClass.getDeclaredField("engine")
                engineField.isAccessible = true
                val engine = engineField.get(r)
                val publisherField = engine.javaClass.getDeclaredField("publisher")
                publisherField.isAccessible = true
                val publisher = publisherField.get(engine) ?: return@launch
                val pcField = publisher.javaClass.getDeclaredField("peerConnection")
                pcField.isAccessible = true
                val pc = pcField.get(publisher) as? PeerConnection ?: return@launch
                // Update encodings on the video sender
                val sender = pc.senders.firstOrNull { it.track()?.id() == videoSenderId }
                    ?: return@launch
                // Encodings are changed on this parameters copy and take effect only after
                // setParameters writes them back.
                val params = sender.parameters
                // With no encodings there is nothing to cap, so the preset is stored but not
                // applied.
                if (params.encodings.isNullOrEmpty()) return@launch
                for (encoding in params.encodings) {
                    // Null caps leave bitrate and framerate to WebRTC's own adaptation.
                    if (preset == QualityPreset.AUTO) {
                        // In AUTO, remove explicit bitrate caps
                        encoding.maxBitrateBps = null
                        encoding.maxFramerate = null
                    } else {
                        encoding.maxBitrateBps = preset.maxBitrateVideo
                        encoding.maxFramerate = preset.fps
                    }
                }
                sender.setParameters(params)
            } catch (_: Exception) {
                // Encoding reconfiguration is best-effort
            }
        }
    }

    /** Graceful disconnect and room cleanup. Idempotent. */
    fun disconnect() {
        // Jobs are cancelled first, so the Disconnected event raised by r.disconnect() is not
        // collected; the state is reset directly below instead.
        eventsJob?.cancel()
        eventsJob = null
        statsJob?.cancel()
        statsJob = null
        prevBytesSent = 0L
        prevBytesTimestamp = 0L
        val r = room
        // Room is cleared before the async disconnect, so a new connect can proceed at once.
        room = null
        _connected.value = false
        _participants.value = emptyList()
        _activeSpeakerIdentity.value = null
        _connectionQuality.value = MelletiaConnectionQuality.UNKNOWN
        _statsHud.value = StatsHudData()
        if (r != null) {
            scope.launch {
                runCatching { r.disconnect() }
            }
        }
    }

    /** Disconnect and release the coroutine scope. */
    fun shutdown() {
        disconnect()
        // After this the scope is cancelled, and any later launch (connect, toggles, presets) does
        // nothing.
        scope.cancel()
    }

    /** Convenience: check if a room session is alive. */
    fun isConnected(): Boolean = _connected.value

    /** Current room reference, or null when not connected. */
    fun currentRoom(): Room? = room

    /** Cast Participant to RemoteParticipant, or null for other participants. */
    fun asRemote(p: Participant): RemoteParticipant? = p as? RemoteParticipant

    /** Cast VideoTrack to LocalVideoTrack, or null for other tracks. */
    fun asLocalVideoTrack(t: VideoTrack): LocalVideoTrack? = t as? LocalVideoTrack
}
