package com.melletia.app.testing

import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithTag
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

fun ComposeTestRule.waitForText(text: String, timeoutMs: Long = 15_000) =
    waitUntil(timeoutMs) { onAllNodes(hasText(text, substring = true), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.waitForTag(tag: String, timeoutMs: Long = 15_000) =
    waitUntil(timeoutMs) { onAllNodes(hasTestTag(tag), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

/** From the landing screen of a freshly started app, logs [account] in and waits for home's tab bar. */
fun ComposeTestRule.loginThroughUi(account: Account) {
    waitForText("Entrar")
    // After some earlier tests in the same JVM the first tap on the landing is lost: tap again.
    waitUntil(15_000) {
        onAllNodes(hasTestTag("login_email_field"), true).fetchSemanticsNodes().isNotEmpty() || onNodeWithText("Entrar").performClick().let { false }
    }
    onNodeWithTag("login_email_field").performTextInput(account.email)
    onNodeWithTag("login_password_field").performTextInput(account.password)
    onNodeWithTag("login_submit_button").performScrollTo().performClick()
    waitForTag(MainScaffoldTestTags.BOTTOM_BAR)
}
