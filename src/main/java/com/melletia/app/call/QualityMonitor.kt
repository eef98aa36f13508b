/*
 * Runs one polling loop per instance, sampling WebRTC stats for a call and publishing a quality
 * level. start cancels any earlier loop, resets the level to GOOD and launches a coroutine that
 * waits, then collects, until stop; shutdown also cancels the scope. Stats arrive through a
 * callback, so the level and the report are set from that callback, not from the loop.
 */
package com.melletia.app.call

import android.util.Log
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

/**
 * Coleta métricas da conexão WebRTC periodicamente, classifica a qualidade e
 * envia a telemetria ao servidor via sinalização.
 *
 * Fluxo: a cada [INTERVAL_MS] lê `peerConnection.getStats`, extrai RTT (do par de
 * candidatos nomeado ou de remote-outbound-rtp), jitter e perda de pacotes (de
 * inbound-rtp), classifica em [QualityLevel], expõe o nível em [qualityLevel] e
 * envia os valores ao servidor.
 *
 * Os valores de `members` são lidos com casts seguros, que não lançam.
 */
@Singleton
class QualityMonitor @Inject constructor(
    private val webRTCManager: WebRTCManager,
    private val signalingClient: SignalingClient,
) {
    /**
     * SupervisorJob keeps one failed child from cancelling the scope; once shutdown cancels it,
     * later start calls launch coroutines that never run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private var job: Job? = null

    private val _qualityLevel = MutableStateFlow(QualityLevel.GOOD)
    val qualityLevel: StateFlow<QualityLevel> = _qualityLevel.asStateFlow()

    fun start(callId: String) {
        // Cancelling first ensures only one loop samples at a time, even if start is called again
        // for a new call id.
        stop()
        _qualityLevel.value = QualityLevel.GOOD
        job = scope.launch {
            while (isActive) {
                // The delay comes first, so the first sample is taken about five seconds after
                // start and the level stays GOOD until then.
                delay(INTERVAL_MS)
                collectAndSend(callId)
            }
        }
    }

    fun stop() {
        job?.cancel()
        job = null
    }

    private fun collectAndSend(callId: String) {
        // Without a peer connection this tick is skipped and the loop keeps going.
        val pc = webRTCManager.peerConnection() ?: return
        try {
            pc.getStats { report ->
                var rttMs = 0.0
                var jitterMs = 0.0
                var lostTotal = 0L
                var receivedTotal = 0L

                for (stat in report.statsMap.values) {
                    val m = stat.members
                    when (stat.type) {
                        "inbound-rtp" -> {
                            // Só áudio para jitter; perda soma áudio+vídeo.
                            val kind = (m["kind"] as? String) ?: (m["mediaType"] as? String)
                            if (kind == "audio") {
                                (m["jitter"] as? Double)?.let { jitterMs = it * 1000.0 }
                            }
                            (m["packetsLost"] as? Long)?.let { lostTotal += it }
                            (m["packetsReceived"] as? Long)?.let { receivedTotal += it }
                        }
                        "candidate-pair" -> {
                            val nominated = (m["nominated"] as? Boolean) ?: false
                            // A nominated pair always overwrites; other pairs only fill an empty
                            // RTT. E.g. a non-nominated pair at 0.08 s then a nominated one at
                            // 0.05 s leaves 50 ms.
                            if (nominated || rttMs == 0.0) {
                                (m["currentRoundTripTime"] as? Double)
                                    ?.let { rttMs = it * 1000.0 }
                            }
                        }
                        "remote-outbound-rtp" -> {
                            if (rttMs == 0.0) {
                                (m["roundTripTime"] as? Double)
                                    ?.let { rttMs = it * 1000.0 }
                            }
                        }
                    }
                }

                val total = lostTotal + receivedTotal
                // E.g. 3 lost and 97 received give 0.03, which classify maps to FAIR; with no
                // inbound-rtp entries the ratio is 0.0.
                val lossRatio = if (total > 0) lostTotal.toDouble() / total else 0.0

                _qualityLevel.value = classify(rttMs, lossRatio)
                signalingClient.sendQualityReport(callId, jitterMs, lossRatio, rttMs)
            }
        } catch (t: Throwable) {
            // Telemetria é best-effort: não deixa a chamada cair.
            Log.w(TAG, "collectAndSend falhou: ${t.message}")
        }
    }

    fun shutdown() {
        stop()
        scope.cancel()
    }

    companion object {
        private const val TAG = "QualityMonitor"
        private const val INTERVAL_MS = 5000L
        private const val RTT_FAIR_MS = 150.0
        private const val RTT_POOR_MS = 300.0
        private const val LOSS_FAIR = 0.01
        private const val LOSS_POOR = 0.05

        /**
         * POOR is tested first and either metric alone suffices; bounds are strict, so exactly 150
         * ms and 0.01 loss still give GOOD.
         */
        internal fun classify(rttMs: Double, lossRatio: Double): QualityLevel = when {
            rttMs > RTT_POOR_MS || lossRatio > LOSS_POOR -> QualityLevel.POOR
            rttMs > RTT_FAIR_MS || lossRatio > LOSS_FAIR -> QualityLevel.FAIR
            else -> QualityLevel.GOOD
        }
    }
}
