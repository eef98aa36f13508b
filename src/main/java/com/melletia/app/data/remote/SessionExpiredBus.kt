package com.melletia.app.data.remote

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Carries "the server refused our session" from the HTTP client (a 401 on a request that sent a
 * token) to [SessionExpiredWatcher]. Several 401s in a row collapse into one pending event.
 */
@Singleton
class SessionExpiredBus @Inject constructor() {
    private val _events = MutableSharedFlow<Unit>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val events: SharedFlow<Unit> = _events.asSharedFlow()

    /** Safe from any thread; never suspends. */
    fun notifyExpired() {
        _events.tryEmit(Unit)
    }
}
