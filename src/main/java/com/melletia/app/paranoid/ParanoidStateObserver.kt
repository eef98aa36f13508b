/*
 * Listens to the socket event bus and turns paranoid-mode events into status updates on
 * ParanoidRepository, so its StateFlow follows changes made elsewhere. start launches one
 * collector on a background scope that lives as long as this singleton. Other event types are
 * ignored. Each update replaces the whole status, so any field an event does not carry falls back
 * to its default.
 */
package com.melletia.app.paranoid

import com.melletia.app.socket.SocketEventBus
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@Singleton
class ParanoidStateObserver @Inject constructor(
    private val bus: SocketEventBus,
    private val repository: ParanoidRepository
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    @Volatile
    private var job: Job? = null

    fun start() {
        // Returns early once a collector has been launched, so repeated calls add no second
        // subscription.
        if (job != null) return
        job = scope.launch {
            bus.events.collect { event ->
                when (event) {
                    is com.melletia.app.socket.MelletiaSocketEvent.ParanoidEnabled -> {
                        repository.applyRemoteState(
                            com.melletia.app.paranoid.ParanoidStatusDto(enabled = true)
                        )
                    }
                    is com.melletia.app.socket.MelletiaSocketEvent.ParanoidDisabled -> {
                        repository.applyRemoteState(
                            com.melletia.app.paranoid.ParanoidStatusDto(enabled = false)
                        )
                    }
                    is com.melletia.app.socket.MelletiaSocketEvent.ParanoidWipe -> {
                        // A wipe reports the mode as enabled and stores the event's count, while
                        // activeMessages resets to 0.
                        repository.applyRemoteState(
                            com.melletia.app.paranoid.ParanoidStatusDto(
                                enabled = true,
                                wipedCount = event.count
                            )
                        )
                    }
                    else -> Unit
                }
            }
        }
    }
}
