/*
 * Encrypts and decrypts UTF-8 text with a 32-byte AES key given as 64 hex characters, using
 * AES-GCM with a 128-bit tag. encrypt draws a new random IV and wraps the IV and the ciphertext
 * with its tag, both Base64, into a JSON Payload typed "group_sender_key" that carries the
 * caller's keyId. decrypt parses that JSON, checks the type and reverses the steps with the same
 * key. isGroupPayload only tests the type field.
 */
package com.melletia.app.crypto.signal

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class GroupAesGcmHelper @Inject constructor() {

    private val random = SecureRandom()
    private val gson   = Gson()

    companion object {
        private const val AES_GCM_TRANSFORM = "AES/GCM/NoPadding"
        // 12 bytes is the standard GCM nonce size; reusing one IV with the same key breaks GCM's
        // secrecy and integrity.
        private const val IV_BYTES          = 12 // 96 bits
        private const val TAG_BITS          = 128
    }

    // ─── Payload ────────────────────────────────────────────────────────────────

    data class Payload(
        @SerializedName("type")  val type:   String = "group_sender_key",
        @SerializedName("keyId") val keyId:  Int,
        @SerializedName("iv")    val iv:     String,
        @SerializedName("ciphertext") val data: String
    )

    // ─── API ────────────────────────────────────────────────────────────────────

    /**
     * Encrypts [plaintext] with the AES-256 key given as hex in [keyHex].
     * [keyId] is recorded in the resulting JSON payload.
     */
    fun encrypt(keyHex: String, plaintext: String, keyId: Int): String {
        val keyBytes = parseKey(keyHex)
        /**
         * The IV is drawn fresh on every call, so encrypting the same text twice gives different
         * payloads.
         */
        val iv = ByteArray(IV_BYTES).also(random::nextBytes)

        val cipher = Cipher.getInstance(AES_GCM_TRANSFORM)
        cipher.init(
            Cipher.ENCRYPT_MODE,
            SecretKeySpec(keyBytes, "AES"),
            GCMParameterSpec(TAG_BITS, iv)
        )
        /**
         * doFinal appends the 16-byte tag to the ciphertext, so "hi" (2 bytes) becomes 18 bytes.
         */
        val ciphertextWithTag = cipher.doFinal(plaintext.toByteArray(Charsets.UTF_8))

        return gson.toJson(Payload(
            keyId = keyId,
            iv    = Base64.getEncoder().encodeToString(iv),
            data  = Base64.getEncoder().encodeToString(ciphertextWithTag)
        ))
    }

    /**
     * Decrypts a payload produced by [encrypt]. Throws if the JSON is empty or
     * not a group payload, or if the AEAD tag does not verify.
     */
    fun decrypt(keyHex: String, payloadJson: String): String {
        // Gson returns null for empty input, which the elvis turns into an exception.
        val payload = gson.fromJson(payloadJson, Payload::class.java)
            ?: throw IllegalArgumentException("Payload grupo vazio")
        require(payload.type == "group_sender_key") {
            "Tipo de payload de grupo não reconhecido: ${payload.type}"
        }

        val keyBytes = parseKey(keyHex)
        val iv          = Base64.getDecoder().decode(payload.iv)
        val ciphertext  = Base64.getDecoder().decode(payload.data)

        val cipher = Cipher.getInstance(AES_GCM_TRANSFORM)
        cipher.init(
            Cipher.DECRYPT_MODE,
            SecretKeySpec(keyBytes, "AES"),
            GCMParameterSpec(TAG_BITS, iv)
        )
        // doFinal checks the tag first and throws AEADBadTagException on a wrong key, IV or
        // altered data, so no plaintext is returned.
        val plaintextBytes = cipher.doFinal(ciphertext)
        return String(plaintextBytes, Charsets.UTF_8)
    }

    /**
     * Returns true if [content] looks like a group payload (cheap check; does
     * not verify the tag).
     */
    fun isGroupPayload(content: String): Boolean = try {
        // Malformed JSON, empty input or a different type all yield false.
        gson.fromJson(content, Payload::class.java)?.type == "group_sender_key"
    } catch (_: Throwable) { false }

    // ─── helpers ────────────────────────────────────────────────────────────────

    private fun parseKey(hex: String): ByteArray {
        // Surrounding whitespace and a leading "0x" are accepted and stripped.
        val cleanHex = hex.trim().removePrefix("0x")
        require(cleanHex.length == 64) {
            "Chave de grupo deve ter 64 hex chars (32 bytes AES-256), tem ${cleanHex.length}"
        }
        val out = ByteArray(32)
        for (i in 0 until 32) {
            // Each two-digit pair becomes one byte, e.g. "ff" gives 255, stored as -1; non-hex
            // characters throw NumberFormatException.
            out[i] = cleanHex.substring(i * 2, i * 2 + 2).toInt(16).toByte()
        }
        return out
    }
}
