package com.melletia.app.backup

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.security.SecureRandom
import java.util.Arrays
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES-256-GCM encryption for backup files with PBKDF2WithHmacSHA256 key derivation.
 *
 * File format:
 *   [8 B]  magic    = "MELLETIA001" (ASCII)
 *   [16 B] salt     = random bytes for PBKDF2
 *   [12 B] iv       = random bytes for AES-GCM
 *   [N B]  ciphertext || tag (16 B authentication tag)
 *
 * Security notes:
 * - PBKDF2 iterations = 100,000.
 * - AES-GCM with 128-bit auth tag provides AEAD: confidentiality + integrity in one pass.
 * - A fresh random IV is generated for every encryption.
 * - Memory zeroing of derived key bytes is best-effort (Java GC + JIT may copy).
 */
object BackupCrypto {
    private val MAGIC = "MELLETIA001".toByteArray(Charsets.US_ASCII)
    private const val SALT_LEN = 16
    private const val IV_LEN = 12
    private const val PBKDF2_ITERATIONS = 100_000
    private const val KEY_BITS = 256
    private const val GCM_TAG_BITS = 128
    private const val CIPHER_ALG = "AES/GCM/NoPadding"
    private const val PBKDF2_ALG = "PBKDF2WithHmacSHA256"
    private const val READ_BUFFER = 64 * 1024

    private val random = SecureRandom()

    /**
     * Encrypt [plaintext] using [passphrase] and write the binary output to [out].
     */
    fun encryptToStream(passphrase: CharArray, plaintext: ByteArray, out: OutputStream) {
        val salt = ByteArray(SALT_LEN).also(random::nextBytes)
        val iv = ByteArray(IV_LEN).also(random::nextBytes)
        val key = deriveKey(passphrase, salt)
        try {
            val cipher = Cipher.getInstance(CIPHER_ALG)
            cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(GCM_TAG_BITS, iv))
            val ct = cipher.doFinal(plaintext)

            out.write(MAGIC)
            out.write(salt)
            out.write(iv)
            out.write(ct)
            out.flush()
        } finally {
            zeroKey(key.encoded)
        }
    }

    /**
     * Read and decrypt a ciphertext blob from [input]. Throws [BackupCryptoException] on
     * any format or authentication error (cause-chain preserved for decryption failures).
     */
    fun decryptFromStream(passphrase: CharArray, input: InputStream): ByteArray {
        val magic = input.readExact(MAGIC.size)
            ?: throw BackupCryptoException("Ficheiro demasiado curto", null)
        if (!magic.contentEquals(MAGIC)) {
            throw BackupCryptoException("Ficheiro não é um backup Melletia válido", null)
        }

        val salt = input.readExact(SALT_LEN)
            ?: throw BackupCryptoException("Salt em falta", null)
        val iv = input.readExact(IV_LEN)
            ?: throw BackupCryptoException("IV em falta", null)
        val ctAndTag = input.readAllBytesCompat()

        val key = deriveKey(passphrase, salt)
        try {
            val cipher = Cipher.getInstance(CIPHER_ALG)
            cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(GCM_TAG_BITS, iv))
            try {
                return cipher.doFinal(ctAndTag)
            } catch (t: Throwable) {
                // doFinal throws AEADBadTagException when the passphrase is wrong
                // or when ciphertext/tag/IV were tampered with (GCM integrity).
                throw BackupCryptoException(
                    "Não foi possível desencriptar — passphrase incorrecta ou ficheiro corrompido",
                    t,
                )
            }
        } finally {
            zeroKey(key.encoded)
        }
    }

    // ── Internals ────────────────────────────────────────────────────────────

    private fun deriveKey(passphrase: CharArray, salt: ByteArray): SecretKeySpec {
        val spec = PBEKeySpec(passphrase, salt, PBKDF2_ITERATIONS, KEY_BITS)
        try {
            val factory = SecretKeyFactory.getInstance(PBKDF2_ALG)
            val raw = factory.generateSecret(spec).encoded
            return SecretKeySpec(raw, "AES")
        } finally {
            spec.clearPassword() // best-effort zeroing of PBEKeySpec internal copy
        }
    }

    private fun zeroKey(bytes: ByteArray?) {
        if (bytes != null) Arrays.fill(bytes, 0.toByte())
    }

    private fun InputStream.readExact(len: Int): ByteArray? {
        val out = ByteArray(len)
        var read = 0
        while (read < len) {
            val n = this.read(out, read, len - read)
            if (n <= 0) return null
            read += n
        }
        return out
    }

    private fun InputStream.readAllBytesCompat(): ByteArray {
        val buffer = ByteArrayOutputStream()
        val tmp = ByteArray(READ_BUFFER)
        while (true) {
            val n = this.read(tmp)
            if (n <= 0) break
            buffer.write(tmp, 0, n)
        }
        return buffer.toByteArray()
    }
}
