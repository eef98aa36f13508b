package com.melletia.app.push

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.melletia.app.BuildConfig
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.launch
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Subscribes to ntfy topics on the app's server (`GET <WS_URL>/<topic>/json`, JWT as bearer).
 */
class NtfyRepository(
    private val okHttpClient: OkHttpClient,
    private val gson: Gson,
) {
    /**
     * The topic's messages as they arrive; the stream's `open` and `keepalive` events are skipped.
     * With [since] (a message id) the server first sends the messages after it. The flow completes
     * when the server ends the stream and fails on an HTTP error; cancelling it closes the request.
     */
    fun observeTopic(topic: String, jwt: String, since: String? = null): Flow<NtfyMessage> = callbackFlow {
        val url = "${BuildConfig.WS_URL}/$topic/json".toHttpUrl().newBuilder()
            .apply { if (since != null) addQueryParameter("since", since) }
            .build()
        val call = okHttpClient.newCall(Request.Builder().url(url).header("Authorization", "Bearer $jwt").build())
        launch(Dispatchers.IO) {
            val result = runCatching {
                call.execute().use { response ->
                    if (!response.isSuccessful) throw IOException("ntfy: HTTP ${response.code}")
                    val source = response.body?.source() ?: return@use
                    while (true) {
                        val line = source.readUtf8Line() ?: break
                        if (line.isBlank()) continue
                        val event = JsonParser.parseString(line).asJsonObject
                        if (event.get("event")?.asString == "message") send(gson.fromJson(event, NtfyMessage::class.java))
                    }
                }
            }
            close(result.exceptionOrNull())
        }
        awaitClose { call.cancel() }
    }
}
