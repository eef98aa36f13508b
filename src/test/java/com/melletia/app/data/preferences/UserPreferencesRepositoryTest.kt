/*
 * Checks that every user preference makes a round trip through a stub server. A new account is
 * registered, then each field is set away from its default through the repository's setters. The
 * test checks that nothing is left pending and that the stored prefs match. It then clears the
 * local DataStore and expects defaults, and finally calls `syncFromRemote` and expects the earlier
 * values back.
 */
package com.melletia.app.data.preferences

import android.app.Application
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.melletia.app.di.PreferencesModule
import com.melletia.app.testing.DataGraph
import com.melletia.app.testing.StubServer
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UserPreferencesRepositoryTest {
    @Test
    fun everyFieldSurvivesTheTripToTheServerAndBack() = runBlocking {
        // The repository talks to the stub server through the graph's `userPreferencesApi`, so the
        // server must be running first.
        StubServer.start()
        val context = ApplicationProvider.getApplicationContext<Application>()
        val graph = DataGraph(context)
        // Registration signs a new account in, with a random eight-character suffix so runs don't
        // collide; the remote preference calls act for this account.
        graph.authRepository.register("p" + UUID.randomUUID().toString().take(8), password = "segredo-p")
        val repo = PreferencesModule.provideUserPreferencesRepository(context, graph.userPreferencesApi)
        // Every field away from its default.
        val wanted = UserPrefs(
            themeMode = ThemeMode.DARK, notifPushEnabled = false, notifSound = false, notifVibration = false,
            notifLockScreen = true, readReceipts = false, typingIndicators = false, lastSeenVisible = false,
            profilePhotoVisible = false, statusVisible = false, patternDetection = false,
            decoyTrafficVolume = "high", autoRevokeDays = 30,
        )
        with(repo) {
            setThemeMode(wanted.themeMode); setNotifPushEnabled(false); setNotifSound(false)
            setNotifVibration(false); setNotifLockScreen(true); setReadReceipts(false)
            setTypingIndicators(false); setLastSeenVisible(false); setProfilePhotoVisible(false)
            setStatusVisible(false); setPatternDetection(false); setDecoyTrafficVolume("high")
            setAutoRevokeDays(30)
        }
        // False here means no setter is still waiting to reach the server, so the later sync reads
        // stored values.
        assertFalse(repo.hasPendingSync)
        assertEquals(wanted, repo.prefs.first())

        // A device with nothing stored locally gets all of it back from the server.
        repo.store.edit { it.clear() }
        assertEquals(UserPrefs(), repo.prefs.first())
        // `syncFromRemote` must report success before the values are compared.
        assertTrue(repo.syncFromRemote())
        assertEquals(wanted, repo.prefs.first())
    }
}
