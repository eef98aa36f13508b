package com.melletia.app.paranoid

import com.melletia.app.socket.MelletiaSocketEvent
import com.melletia.app.socket.SocketEventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

/**
 * A paranoid:wipe socket event reaches what the paranoid screen shows (issue 17, job 7). The
 * stand-in server sends none yet (no messages route expires a message), so no job test covers it;
 * SafetyJobTest.paranoidScreenFollowsSocketEvents covers paranoid:enabled and paranoid:disabled.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class ParanoidStateObserverTest {

    private val api = object : ParanoidApi {
        override suspend fun enable() {}
        override suspend fun disable() {}
        override suspend fun status() = ParanoidStatusDto()
        override suspend fun stats() = ParanoidStatsDto()
    }

    @Before fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @After fun tearDown() = Dispatchers.resetMain()

    /** The bus replays nothing, so an event is sent again until the observer, started on its own thread, has seen it. */
    private fun publishUntil(bus: SocketEventBus, event: MelletiaSocketEvent, seen: () -> Boolean) = runBlocking {
        withTimeout(5_000) { while (!seen()) { bus.publish(event); delay(20) } }
    }

    @Test
    fun aWipeEventShowsTheWipedCount() {
        val bus = SocketEventBus()
        val repository = ParanoidRepository(api)
        val viewModel = ParanoidViewModel(repository)
        ParanoidStateObserver(bus, repository).start()

        publishUntil(bus, MelletiaSocketEvent.ParanoidWipe("u1", 3)) { viewModel.state.value.status.wipedCount == 3 }
        assertEquals(ParanoidStatusDto(enabled = true, activeMessages = 0, wipedCount = 3), viewModel.state.value.status)
    }
}
