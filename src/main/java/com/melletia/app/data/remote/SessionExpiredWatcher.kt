package com.melletia.app.data.remote

import com.melletia.app.R
import com.melletia.app.data.repository.AuthRepository
import com.melletia.app.domain.model.AuthState
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/**
 * Logs the user out when [SessionExpiredBus] fires, then publishes the message to show
 * (R.string.session_expired_toast) on [notices] for the UI.
 */
@Singleton
class SessionExpiredWatcher @Inject constructor(
    private val bus: SessionExpiredBus,
    private val authRepository: AuthRepository,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    @Volatile private var job: Job? = null

    private val _notices = MutableSharedFlow<Int>(extraBufferCapacity = 1)
    val notices: SharedFlow<Int> = _notices.asSharedFlow()

    /** Idempotent. */
    fun start() {
        if (job != null) return
        job = scope.launch {
            bus.events.collect {
                // Already signed out (e.g. the 401 came from the logout call itself): nothing to do.
                if (authRepository.authState.value is AuthState.Unauthenticated) return@collect
                authRepository.logout()
                _notices.tryEmit(R.string.session_expired_toast)
            }
        }
    }
}
