package com.melletia.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.melletia.app.testing.StubServer
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start as a user sees it: the stand-in server, then MainActivity through the real
 * MelletiaApplication (the manifest's). With no session stored it opens the landing screen. Each run
 * prints the text on screen and writes what is drawn to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartTest {
    companion object {
        /** Before the Application: its HTTP client reads the server's trust store when it is made. */
        @BeforeClass
        @JvmStatic
        fun startServer() = StubServer.start()
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun startOpensTheLandingScreenWithItsButtons() {
        assertTrue(ApplicationProvider.getApplicationContext<android.app.Application>() is MelletiaApplication)
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.waitUntil(10_000) { compose.onAllNodesWithText("Criar conta").fetchSemanticsNodes().isNotEmpty() }
            // Let the entry animation of the landing screen finish.
            compose.mainClock.advanceTimeBy(2_000)
            compose.waitForIdle()
            compose.onNodeWithText("Entrar").assertIsDisplayed()
            compose.onNodeWithText("Criar conta").assertIsDisplayed()

            println("── Text on screen ──")
            compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
                .fetchSemanticsNodes()
                .forEach { node -> println(node.config[SemanticsProperties.Text].joinToString(" ")) }
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            println("Screenshot: target/screenshot.png")
        }
    }
}
