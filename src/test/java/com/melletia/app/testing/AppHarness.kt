package com.melletia.app.testing

import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.google.gson.Gson
import com.melletia.app.BuildConfig
import com.melletia.app.ui.screens.main.MainScaffoldTestTags
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** An account on the stand-in server, made by a test (the other party of a job, or the user). */
data class Account(val id: String, val username: String, val email: String, val password: String, val token: String)

private val counter = AtomicInteger()
private val http = OkHttpClient()
private val gson = Gson()

/** Calls the stand-in server's REST API as [token]'s user; the JSON answer as maps and lists. */
fun api(method: String, path: String, body: Any? = null, token: String? = null): Map<*, *> {
    val request = Request.Builder().url(BuildConfig.BASE_URL + path)
        .method(method, body?.let { gson.toJson(it).toRequestBody("application/json".toMediaType()) })
        .apply { if (token != null) header("Authorization", "Bearer $token") }
        .build()
    http.newCall(request).execute().use { response ->
        val text = response.body!!.string()
        check(response.isSuccessful) { "$method $path: ${response.code} $text" }
        return gson.fromJson(text, Map::class.java)
    }
}

/** Registers a new account with a unique username starting with [prefix]. */
fun newAccount(prefix: String = "user"): Account {
    val username = "$prefix${counter.incrementAndGet()}x${System.nanoTime() % 100_000}"
    val email = "$username@example.org"
    val auth = api("POST", "auth/register", mapOf("username" to username, "email" to email, "password" to "Segura#2024pw", "displayName" to username))
    val user = auth["user"] as Map<*, *>
    return Account(user["id"] as String, username, email, "Segura#2024pw", auth["token"] as String)
}

fun ComposeTestRule.waitForText(text: String, timeoutMs: Long = 15_000) = printingScreen {
    waitUntil(timeoutMs) { passTime(); onAllNodes(hasText(text, substring = true), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
}

fun ComposeTestRule.waitForTag(tag: String, timeoutMs: Long = 15_000) = printingScreen {
    waitUntil(timeoutMs) { passTime(); onAllNodes(hasTestTag(tag), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
}

private var lastPass = 0L

/**
 * Lets the app's clock (Robolectric's, which stands still on its own) follow the real time spent
 * waiting, so the app's delays, debounces and timers run meanwhile. Called while polling.
 */
fun passTime() {
    val now = System.currentTimeMillis()
    val step = (now - lastPass).coerceIn(0, 200)
    lastPass = now
    if (step > 0) org.robolectric.shadows.ShadowLooper.idleMainLooper(step, java.util.concurrent.TimeUnit.MILLISECONDS)
}

/** Runs [wait]; when it times out, prints what is on screen before rethrowing. */
private fun ComposeTestRule.printingScreen(wait: () -> Unit) = try {
    wait()
} catch (e: androidx.compose.ui.test.ComposeTimeoutException) {
    runCatching { println(onAllNodes(androidx.compose.ui.test.isRoot()).onFirst().printToString()) }
    throw e
}

/** From the landing screen of a freshly started app, logs [account] in and waits for home's tab bar. */
fun ComposeTestRule.loginThroughUi(account: Account) {
    waitForText("Entrar")
    // The start settles the auth state and may put landing back on top meanwhile: tap again then.
    printingScreen {
        waitUntil(15_000) {
            passTime()
            val shown = onAllNodes(hasTestTag("login_email_field")).fetchSemanticsNodes().isNotEmpty()
            if (!shown) onAllNodes(hasText("Entrar")).onFirst().performClick()
            shown
        }
    }
    onNodeWithTag("login_email_field").performTextInput(account.email)
    onNodeWithTag("login_password_field").performTextInput(account.password)
    onNodeWithTag("login_submit_button").performScrollTo().performClick()
    waitForTag(MainScaffoldTestTags.BOTTOM_BAR)
}

private var runningFor: android.app.Application? = null
private val running = mutableMapOf<String, org.robolectric.android.controller.ServiceController<out android.app.Service>>()

/**
 * Plays the system's part Robolectric leaves out: creates and starts each service the app asked to
 * start, destroys each it asked to stop. Returns the class names of the services running now.
 */
fun runRequestedServices(): Set<String> {
    val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>()
    if (runningFor !== app) running.clear().also { runningFor = app }
    val shadow = org.robolectric.Shadows.shadowOf(app)
    while (true) {
        val intent = shadow.nextStartedService ?: break
        val name = intent.component!!.className
        @Suppress("UNCHECKED_CAST")
        val controller = running.getOrPut(name) {
            org.robolectric.Robolectric.buildService(Class.forName(name) as Class<android.app.Service>, intent).create()
        }
        controller.withIntent(intent).startCommand(0, 1)
    }
    while (true) {
        val intent = shadow.nextStoppedService ?: break
        running.remove(intent.component!!.className)?.destroy()
    }
    return running.keys
}

/** Waits, running the requested services meanwhile, until a service of class [name] runs. */
fun ComposeTestRule.waitForService(name: String, timeoutMs: Long = 15_000) =
    waitUntil(timeoutMs) { passTime(); name in runRequestedServices() }

/**
 * Hands [intent] to the running activity as the system does for a tapped link or notification of
 * this single-top activity (onNewIntent). ActivityScenario finds its activity by the intent it
 * started it with, so that one is put back afterwards.
 */
fun <A : android.app.Activity> androidx.test.core.app.ActivityScenario<A>.deliver(intent: android.content.Intent) = onActivity {
    val started = it.intent
    androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, intent)
    it.intent = started
}
