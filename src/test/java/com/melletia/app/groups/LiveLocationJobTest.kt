/*
 * Tests live location sharing from a one-to-one chat. Bruno shares a position through the API, and
 * the app gets location permissions and a simulated GPS provider. Ana, logged in, then starts
 * sharing from the chat's location screen. As bruno, the test then checks on the server that a new
 * device fix moves ana's active point and that a one-off snapshot lands in the history as not
 * live. It also checks that stopping leaves bruno as the only active sharer.
 */
package com.melletia.app.groups

import android.app.Application
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.melletia.app.MainActivity
import com.melletia.app.testing.StubServer
import com.melletia.app.testing.api
import com.melletia.app.testing.loginThroughUi
import com.melletia.app.testing.newAccount
import com.melletia.app.testing.waitForTag
import com.melletia.app.testing.waitForText
import com.melletia.app.ui.screens.conversations.ConversationsListTestTags
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LiveLocationJobTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = StubServer.start()
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Builds a GPS fix at the given coordinates. The millisecond time also sets
     * elapsedRealtimeNanos (1_000 ms gives 1_000_000_000 ns), so both timestamps agree.
     */
    private fun fix(lat: Double, lng: Double, at: Long) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat; longitude = lng; accuracy = 5f; time = at; elapsedRealtimeNanos = at * 1_000_000
    }

    /**
     * The points list at a location endpoint, as the token's owner sees it.
     */
    private fun points(path: String, token: String) = (api("GET", path, token = token)["points"] as List<*>).map { it as Map<*, *> }

    @Test
    fun liveLocationFromTheChat() {
        val me = newAccount("ana")
        val bruno = newAccount("bruno")
        val conv = (api("POST", "conversations", mapOf("participantIds" to listOf(bruno.id)), me.token)["conversation"] as Map<*, *>)["id"] as String
        api("POST", "location/$conv/live", mapOf("latitude" to 41.15, "longitude" to -8.61), bruno.token)
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Grants location permissions up front, so sharing needs no permission prompt.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        val lm = app.getSystemService(LocationManager::class.java)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // A last known fix at another position, so the fixes simulated later are a visible move.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(38.72, -9.14, 1_000))
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.loginThroughUi(me)
            compose.waitForTag(ConversationsListTestTags.rowTag(conv))
            compose.onNodeWithTag(ConversationsListTestTags.rowTag(conv)).performClick()
            compose.waitForTag("chat_location_button")
            compose.onNodeWithTag("chat_location_button").performClick()
            // Only bruno is sharing before ana starts.
            compose.waitForText("Participantes activos (1)")
            compose.onNodeWithText("Partilhar a minha localização", useUnmergedTree = true).performClick()
            compose.waitForText("Participantes activos (2)")
            compose.waitForText("Eu (")
            // A new fix from the device moves my point on the server.
            var t = 10_000L
            compose.waitUntil(15_000) {
                shadowOf(lm).simulateLocation(fix(38.75, -9.10, t.also { t += 6_000 }))
                compose.waitForIdle()
                points("location/$conv/active", bruno.token).any { it["user_id"] == me.id && it["latitude"] == 38.75 }
            }
            // A one-off snapshot, then stop sharing.
            compose.onNodeWithText("Enviar posição").performClick()
            // The snapshot counts as sent once ana has a point with live false in the history.
            compose.waitUntil(10_000) { compose.waitForIdle(); points("location/$conv/history", bruno.token).any { it["user_id"] == me.id && it["live"] == false } }
            compose.onNodeWithText("Parar partilha", useUnmergedTree = true).performClick()
            compose.waitForText("Participantes activos (1)")
            // After stopping, the server's active list must hold only bruno.
            compose.waitUntil(10_000) { points("location/$conv/active", bruno.token).map { it["user_id"] } == listOf(bruno.id) }
        }
    }
}
