package com.melletia.app.data.repository

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.melletia.app.R
import com.melletia.app.data.remote.SessionExpiredWatcher
import com.melletia.app.domain.model.AuthState
import com.melletia.app.testing.DataGraph
import com.melletia.app.testing.StubServer
import java.util.UUID
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuthRepositoryTest {
    private lateinit var graph: DataGraph
    private val username = "u" + UUID.randomUUID().toString().take(8)
    private val password = "palavra-passe-1"

    @Before
    fun setUp() {
        StubServer.start()
        graph = DataGraph(ApplicationProvider.getApplicationContext())
        runBlocking { graph.authRepository.register(username, "$username@mail.example", password, "Ana Teste") }
        graph.securePreferences.clear()
    }

    @Test
    fun loginStoresTheSessionThatTheNextStartRestores() = runBlocking {
        val state = graph.authRepository.login(username, password)

        assertTrue(state is AuthState.Authenticated)
        val prefs = graph.securePreferences
        assertEquals((state as AuthState.Authenticated).token, prefs.jwtToken)
        assertEquals(state.user.id, prefs.userId)
        assertEquals(username, prefs.username)
        assertEquals(username, prefs.lastLoginEmail)
        // A new start reads the stored token and asks auth/me with it.
        val restarted = AuthRepository(graph.authApi, prefs)
        restarted.initialize()
        assertEquals(AuthState.Authenticated(state.user, state.token), restarted.authState.value)
    }

    @Test
    fun aRefusedSessionLogsOutButAWrongPasswordDoesNot() = runBlocking {
        val watcher = SessionExpiredWatcher(graph.sessionExpiredBus, graph.authRepository)
        watcher.start()

        val early = async(Dispatchers.Default, CoroutineStart.UNDISPATCHED) {
            withTimeoutOrNull(1_000) { graph.sessionExpiredBus.events.first() }
        }
        assertTrue(graph.authRepository.login(username, "errada") is AuthState.Error)
        assertNull(early.await())

        graph.authRepository.login(username, password)
        val notice = async(Dispatchers.Default, CoroutineStart.UNDISPATCHED) { watcher.notices.first() }
        graph.authApi.logout() // the server ends the session; the app still holds the token
        assertEquals(401, graph.authApi.getCurrentUser().code())

        assertEquals(R.string.session_expired_toast, withTimeout(10_000) { notice.await() })
        assertEquals(AuthState.Unauthenticated, graph.authRepository.authState.value)
        assertNull(graph.securePreferences.jwtToken)
    }
}
