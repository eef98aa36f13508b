package com.melletia.app.chat

import com.melletia.app.BuildConfig
import com.melletia.app.testing.Account
import io.socket.client.IO
import io.socket.client.Socket
import java.net.URI
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

/** The other party's socket on the stand-in server: what it received, and events it sends. */
class PeerSocket(account: Account) : AutoCloseable {
    val received = CopyOnWriteArrayList<Pair<String, JSONObject>>()
    private val socket: Socket = IO.socket(URI.create(BuildConfig.WS_URL), IO.Options().apply { auth = mapOf("token" to account.token) })

    init {
        socket.onAnyIncoming { args -> (args.getOrNull(1) as? JSONObject)?.let { received += args[0] as String to it } }
        socket.connect()
    }

    fun emit(event: String, vararg pairs: Pair<String, Any>) { socket.emit(event, JSONObject(pairs.toMap())) }

    fun has(event: String, test: (JSONObject) -> Boolean = { true }) = received.any { it.first == event && test(it.second) }

    /** Waits until the server has [userId]'s socket online (the app's socket connects after its Signal keys). */
    fun waitOnline(userId: String, timeoutMs: Long = 30_000) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            if (socket.connected()) socket.emit("presence:request")
            Thread.sleep(300)
            if (has("presence:status") { it.optJSONObject("status")?.optBoolean(userId) == true } || has("user:online") { it.optString("userId") == userId }) return
        }
        error("$userId never came online")
    }

    override fun close() { socket.disconnect() }
}

/**
 * What a device does that Robolectric leaves out: WorkManager, started on a device by the manifest's
 * androidx.startup provider (Robolectric creates providers only when asked), and a network with
 * capabilities (Robolectric's default has none, while the app checks for INTERNET before sending).
 */
fun deviceUp() {
    // WorkManager is a process-wide singleton: each app start in this JVM needs its own, as a device has.
    androidx.work.impl.WorkManagerImpl.setDelegate(null)
    androidx.work.impl.WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
    androidx.work.WorkManager.initialize(androidx.test.core.app.ApplicationProvider.getApplicationContext(), androidx.work.Configuration.Builder().build())
    network(up = true)
}

/** Turns the device's network on or off as the app and WorkManager see it (capabilities and callbacks). */
fun network(up: Boolean) {
    val cm = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.content.Context>()
        .getSystemService(android.net.ConnectivityManager::class.java)!!
    val caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
    if (up) listOf(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET, android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        .forEach { org.robolectric.Shadows.shadowOf(caps).addCapability(it) }
    org.robolectric.Shadows.shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    org.robolectric.Shadows.shadowOf(cm).networkCallbacks.forEach { it.onCapabilitiesChanged(cm.activeNetwork!!, caps) }
}
