/*
 * Encrypts and decrypts media payloads with AES-GCM under a 256-bit key computed from the
 * conversation ID, so both calls must be given the same ID. Each encrypted payload carries its own
 * IV in front of the ciphertext and tag, so decryption needs nothing else from the encrypting
 * call.
 */
package com.melletia.app.media

import com.melletia.app.data.local.SecurePreferences

import java.security.MessageDigest
import java.security.SecureRandom

import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class MediaCipher @Inject constructor(
    private val securePreferences: SecurePreferences
) {
    fun encryptFile(input: ByteArray, conversationId: String): ByteArray {
        val key = deriveKey(conversationId)
        // A fresh random 12-byte IV on every call means encrypting the same bytes twice gives
        // different output.
        val iv = ByteArray(GCM_IV_LENGTH).also { SecureRandom().nextBytes(it) }

        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(GCM_TAG_BITS, iv))
        val ciphertextWithTag = cipher.doFinal(input)

        // The output is laid out as IV, ciphertext, then a 16-byte tag; a 100-byte input gives 12
        // + 100 + 16 = 128 bytes.
        return iv + ciphertextWithTag
    }

    fun decryptFile(input: ByteArray, conversationId: String): ByteArray {
        // Payloads of 12 bytes or fewer fail here with IllegalArgumentException before any cipher
        // work.
        require(input.size > GCM_IV_LENGTH) { "Payload cifrado demasiado curto" }

        val key = deriveKey(conversationId)
        val iv = input.copyOfRange(0, GCM_IV_LENGTH)
        val ciphertextWithTag = input.copyOfRange(GCM_IV_LENGTH, input.size)

        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(GCM_TAG_BITS, iv))
        // Throws AEADBadTagException if the bytes were altered or the conversation ID differs from
        // the one used to encrypt.
        return cipher.doFinal(ciphertextWithTag)
    }

    /**
     * The 32-byte SHA-256 digest is used directly as an AES-256 key. The ID is hashed before the
     * salt, and that order must match on every device.
     */
    private fun deriveKey(conversationId: String): ByteArray {
        val salt = readSalt()
        val digest = MessageDigest.getInstance("SHA-256")
        digest.update(conversationId.toByteArray(Charsets.UTF_8))
        digest.update(salt)
        return digest.digest()
    }

    private fun readSalt(): ByteArray {
        // The same salt on every device, so both ends of a conversation derive its key
        val digest = MessageDigest.getInstance("SHA-256")
        val derived = digest.digest(SALT_PREF_KEY.toByteArray(Charsets.UTF_8))
        // Keeps the first 16 of the 32 digest bytes.
        return derived.copyOf(SALT_LENGTH)
    }

    companion object {
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        private const val GCM_IV_LENGTH = 12
        private const val GCM_TAG_BITS = 128
        private const val SALT_LENGTH = 16
        private const val SALT_PREF_KEY = "media_cipher_salt_v1"
    }
}
