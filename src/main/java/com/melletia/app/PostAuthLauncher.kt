/*
 * Turns changes in the login state into the start or stop of the messaging stack. One coroutine
 * collects AuthRepository.authState: on Authenticated it prepares Signal keys, schedules pre-key
 * replenishment, connects both sockets and starts the ntfy foreground service; on Unauthenticated
 * it disconnects the sockets and stops that service. Both handlers share the currentlyActive flag,
 * so each runs once per session. Each step sits in its own runCatching, so a failure is logged and
 * the later steps still run.
 */
package com.melletia.app

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.content.ContextCompat
import com.melletia.app.call.SignalingClient
import com.melletia.app.crypto.signal.PreKeyReplenishWorker
import com.melletia.app.crypto.signal.SignalInitializer
import com.melletia.app.data.repository.AuthRepository
import com.melletia.app.domain.model.AuthState
import com.melletia.app.push.MelletiaNtfyService
import com.melletia.app.socket.MelletiaSocket
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Activador do bootstrap pós-autenticação.
 *
 * Assim que [AuthRepository].authState emite `Authenticated`, dispara em ordem:
 *   1. `SignalInitializer.bootstrapIfNeeded()`.
 *   2. `SignalInitializer.ensurePreKeyStock()`.
 *   3. `PreKeyReplenishWorker.enqueuePeriodic(context)` — garante reposição
 *      periódica em segundo plano.
 *   4. `MelletiaSocket.connect(token, user.id)` — abre o WebSocket de mensagens.
 *   5. `SignalingClient.connect(token)` — abre o WebSocket de chamadas.
 *   6. `MelletiaNtfyService.intent(...)` + `startForegroundService`.
 *
 * No logout (`AuthState.Unauthenticated`) os clientes são desligados e o
 * foreground service é parado.
 */
@Singleton
class PostAuthLauncher @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val authRepository: AuthRepository,
    private val signalInitializer: SignalInitializer,
    private val melletiaSocket: MelletiaSocket,
    private val signalingClient: SignalingClient,
) {
    /**
     * SupervisorJob keeps a failing child from cancelling the whole scope, and Dispatchers.Default
     * keeps the suspend calls off the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    @Volatile private var job: Job? = null

    /** Subscreve a mudanças de autenticação. Idempotente. */
    fun start() {
        // A second call returns here, so the first collector stays the only subscriber to
        // authState.
        if (job != null) return
        job = scope.launch {
            authRepository.authState.collect { state ->
                when (state) {
                    is AuthState.Authenticated -> onAuthenticated(state)
                    is AuthState.Unauthenticated -> onUnauthenticated()
                    else -> Unit
                }
            }
        }
    }

    /**
     * Changed only inside the collector. A repeated Authenticated emission, even one with a new
     * token, is ignored until Unauthenticated arrives, and an Unauthenticated without an earlier
     * login does nothing.
     */
    @Volatile private var currentlyActive = false

    private suspend fun onAuthenticated(state: AuthState.Authenticated) {
        if (currentlyActive) return
        // Set before any step runs, so a session whose steps all failed still counts as active and
        // is still torn down on logout.
        currentlyActive = true
        // Signal bootstrap
        runCatching { signalInitializer.bootstrapIfNeeded() }
            .onFailure { Log.w(TAG, "signal bootstrap falhou", it) }
        // Runs only after bootstrapIfNeeded has returned or failed, because each suspend call
        // completes before the next line.
        runCatching { signalInitializer.ensurePreKeyStock() }
            .onFailure { Log.w(TAG, "replenish inicial de pre-keys falhou", it) }

        runCatching { PreKeyReplenishWorker.enqueuePeriodic(appContext) }
            .onFailure { Log.w(TAG, "agendamento do PreKeyReplenishWorker falhou", it) }

        // Sockets
        runCatching { melletiaSocket.connect(state.token, state.user.id) }
            .onFailure { Log.w(TAG, "socket connect falhou", it) }
        runCatching { signalingClient.connect(state.token) }
            .onFailure { Log.w(TAG, "signaling connect falhou", it) }

        // ntfy foreground service — não arranca com o token de debug.
        if (state.token != "debug-fake-jwt-token") {
            // This branch is skipped for the debug token, so no service is started and stopService
            // later simply finds nothing running.
            runCatching {
                val intent = MelletiaNtfyService.intent(
                    context = appContext,
                    userId = state.user.id,
                    jwt = state.token,
                )
                // From API 26 on, this requires the started service to call startForeground soon
                // after it starts.
                ContextCompat.startForegroundService(appContext, intent)
            }.onFailure { Log.w(TAG, "ntfy start falhou", it) }
        }
    }

    private fun onUnauthenticated() {
        if (!currentlyActive) return
        currentlyActive = false
        runCatching { melletiaSocket.disconnect() }
            .onFailure { Log.w(TAG, "socket disconnect falhou", it) }
        runCatching { signalingClient.disconnect() }
            .onFailure { Log.w(TAG, "signaling disconnect falhou", it) }
        // Stops the service by its class, so the userId and jwt extras from the start intent are
        // not needed here.
        runCatching { appContext.stopService(Intent(appContext, MelletiaNtfyService::class.java)) }
            .onFailure { Log.w(TAG, "ntfy stop falhou", it) }
    }

    private companion object {
        const val TAG = "PostAuthLauncher"
    }
}
