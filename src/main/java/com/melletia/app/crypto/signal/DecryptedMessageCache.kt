/*
 * Process-wide map from message id to decrypted text, capped at 1000 entries. Access order is
 * enabled, so get also marks an entry as recent. Each put beyond the cap evicts the least recently
 * used entry, and a synchronized wrapper serializes every call.
 */
package com.melletia.app.crypto.signal

import java.util.Collections
import java.util.LinkedHashMap

object DecryptedMessageCache
{
    const val MAX_SIZE = 1000

    private val cache = Collections.synchronizedMap(
        object : LinkedHashMap<String, String>(MAX_SIZE, 0.75f, true) {
            override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, String>?): Boolean =
                size > MAX_SIZE
        }
    )

    fun put(messageId: String, plaintext: String) {
        cache[messageId] = plaintext
    }

    fun get(messageId: String): String? = cache[messageId]

    fun remove(messageId: String) {
        cache.remove(messageId)
    }

    fun clear() {
        cache.clear()
    }

    fun size(): Int = cache.size
}
