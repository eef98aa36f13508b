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

/** An account on the stand-in server, made by a test (the other party, or the user). */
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

/** Makes [a] and [b] contacts of each other. */
fun befriend(a: Account, b: Account) {
    api("POST", "contacts", mapOf("contactId" to b.id), a.token)
    api("POST", "contacts", mapOf("contactId" to a.id), b.token)
}

/** Registers a new account with a unique username starting with [prefix]. */
fun newAccount(prefix: String = "user"): Account = account("$prefix${counter.incrementAndGet()}x${System.nanoTime() % 100_000}")

/** The account named exactly [username] (e.g. [StubServer.ADMIN]): registered once per server, logged in after. */
fun account(username: String): Account {
    val email = "$username@example.org"
    val auth = runCatching { api("POST", "auth/register", mapOf("username" to username, "email" to email, "password" to "Segura#2024pw", "displayName" to username)) }
        .getOrElse { api("POST", "auth/login", mapOf("email" to email, "password" to "Segura#2024pw")) }
    val user = auth["user"] as Map<*, *>
    return Account(user["id"] as String, username, email, "Segura#2024pw", auth["token"] as String)
}

fun ComposeTestRule.waitForText(text: String, timeoutMs: Long = 15_000) = printingScreen {
    waitUntil(timeoutMs) { passTime(); onAllNodes(hasText(text, substring = true), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
}

fun ComposeTestRule.waitForTag(tag: String, timeoutMs: Long = 15_000) = printingScreen {
    waitUntil(timeoutMs) { passTime(); onAllNodes(hasTestTag(tag), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
}

/** waitUntil that also runs the main looper (from the second app start in a JVM, waitUntil alone leaves it waiting). */
fun ComposeTestRule.waitLooping(timeoutMs: Long = 15_000, condition: () -> Boolean) =
    waitUntil(timeoutMs) { passTime(); condition() }

private var lastPass = 0L

/**
 * Lets the app's clock (Robolectric's, which stands still on its own) follow the real time spent
 * waiting, so the app's delays, debounces and timers run meanwhile. Called while polling.
 */
fun passTime() {
    val now = System.currentTimeMillis()
    val step = (now - lastPass).coerceIn(0, 200)
    lastPass = now
    org.robolectric.shadows.ShadowLooper.idleMainLooper(step, java.util.concurrent.TimeUnit.MILLISECONDS)
}

/** Runs [wait]; when it times out, prints what is on screen before rethrowing. */
private fun ComposeTestRule.printingScreen(wait: () -> Unit) = try {
    wait()
} catch (e: androidx.compose.ui.test.ComposeTimeoutException) {
    runCatching { println(onAllNodes(androidx.compose.ui.test.isRoot()).onFirst().printToString()) }
    throw e
}

/** From the landing screen of a freshly started app, logs [account] in and waits for home's tab bar (unless not [toHome]). */
fun ComposeTestRule.loginThroughUi(account: Account, toHome: Boolean = true) {
    waitForText("Entrar")
    // Landing shows before the start has read the stored session; once read, it re-opens landing
    // over a login screen opened before that.
    waitUntil(15_000) {
        passTime()
        androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance()
            .getActivitiesInStage(androidx.test.runner.lifecycle.Stage.RESUMED).any {
                androidx.lifecycle.ViewModelProvider(it as androidx.activity.ComponentActivity)[com.melletia.app.ui.viewmodel.AuthViewModel::class.java]
                    .authState.value !is com.melletia.app.domain.model.AuthState.Loading
            }
    }
    onNodeWithText("Entrar").performClick()
    waitForTag("login_email_field")
    onNodeWithTag("login_email_field").performTextInput(account.email)
    onNodeWithTag("login_password_field").performTextInput(account.password)
    onNodeWithTag("login_submit_button").performScrollTo().performClick()
    if (toHome) waitForTag(MainScaffoldTestTags.BOTTOM_BAR)
}

/** Writes [account]'s session where the app keeps it, as an earlier run of the app would have. */
fun storeSession(account: Account) =
    com.melletia.app.data.local.SecurePreferences(androidx.test.core.app.ApplicationProvider.getApplicationContext()).run {
        jwtToken = account.token
        userId = account.id
        username = account.username
    }

/** The current RFC 6238 code (HMAC-SHA1, 30 s, 6 digits) of a base32 [secret], as an authenticator app shows it. */
fun totp(secret: String): String {
    val key = java.io.ByteArrayOutputStream()
    var bits = 0
    var value = 0
    for (c in secret) {
        value = ((value shl 5) or "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".indexOf(c)) and 0xffff
        bits += 5
        if (bits >= 8) { key.write((value ushr (bits - 8)) and 255); bits -= 8 }
    }
    val mac = javax.crypto.Mac.getInstance("HmacSHA1").apply { init(javax.crypto.spec.SecretKeySpec(key.toByteArray(), "HmacSHA1")) }
    val h = mac.doFinal(java.nio.ByteBuffer.allocate(8).putLong(System.currentTimeMillis() / 30_000).array())
    return "%06d".format((java.nio.ByteBuffer.wrap(h, h.last().toInt() and 15, 4).int and 0x7fffffff) % 1_000_000)
}

/** Turns two-factor on for [account] on the server; its TOTP secret and backup codes. */
fun enableTwoFactor(account: Account): Pair<String, List<*>> {
    val setup = api("POST", "auth/2fa/setup", emptyMap<String, String>(), account.token)
    val secret = setup["secret"] as String
    api("POST", "auth/2fa/verify", mapOf("code" to totp(secret)), account.token)
    return secret to setup["backupCodes"] as List<*>
}

/** From home, opens the Definições tab and, if [row] is given, the settings row with that label. */
fun ComposeTestRule.openSettings(row: String? = null) {
    onNodeWithTag(MainScaffoldTestTags.TAB_SETTINGS).performClick()
    waitForTag("settings_screen")
    if (row != null) onNodeWithText(row).performScrollTo().performClick()
}

/** Waits until [condition] (a check of the server's state, asked every 100 ms) holds, the app running meanwhile. */
fun ComposeTestRule.waitForServer(timeoutMs: Long = 15_000, condition: () -> Boolean) =
    waitLooping(timeoutMs) { Thread.sleep(100); condition() }

/** Launches the app, logs a new account in through the UI (after [prepare] on the server) and runs [block] on home. */
fun ComposeTestRule.signedIn(
    prefix: String = "user",
    prepare: (Account) -> Unit = {},
    block: (Account, androidx.test.core.app.ActivityScenario<com.melletia.app.MainActivity>) -> Unit,
) {
    val account = newAccount(prefix).also(prepare)
    androidx.test.core.app.ActivityScenario.launch(com.melletia.app.MainActivity::class.java).use {
        loginThroughUi(account)
        block(account, it)
    }
}

/** The text a node with [tag] shows. */
fun ComposeTestRule.textOf(tag: String): String =
    onNodeWithTag(tag, useUnmergedTree = true).fetchSemanticsNode().config[androidx.compose.ui.semantics.SemanticsProperties.Text].joinToString("")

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
    // Stops first: those asked before the starts seen now (stopping one not running does nothing).
    while (true) {
        val intent = shadow.nextStoppedService ?: break
        running.remove(intent.component!!.className)?.destroy()
    }
    while (true) {
        val intent = shadow.nextStartedService ?: break
        val name = intent.component!!.className
        @Suppress("UNCHECKED_CAST")
        val controller = running.getOrPut(name) {
            org.robolectric.Robolectric.buildService(Class.forName(name) as Class<android.app.Service>, intent).create()
        }
        controller.withIntent(intent).startCommand(0, 1)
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
