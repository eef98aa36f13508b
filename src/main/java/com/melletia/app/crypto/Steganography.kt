/*
 * Hides passphrase-encrypted text in the lowest bits of an image's red, green and blue channels,
 * and recovers it. Encoding encrypts the message with AES-GCM under a PBKDF2-derived key and
 * prefixes the encrypted length as a 4-byte big-endian integer. It then writes those bits in order
 * across the pixels, three per pixel. Decoding reads the length back first, then reads the same
 * bit span and decrypts it. The Bitmap entry points copy pixels into an IntArray and back, so the
 * pixel functions can run without Android.
 */
package com.melletia.app.crypto

import android.graphics.Bitmap
import java.nio.ByteBuffer
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec
import kotlin.math.max

object Steganography
{
    // ═══════════════════════════════════════════════════════════════════
    // CONSTANTES
    // ═══════════════════════════════════════════════════════════════════

    /** Header de 4 bytes onde guardamos o tamanho da payload. */
    const val HEADER_BYTES = 4

    /** 3 bits modificados por pixel: LSB de R, G e B. */
    const val BITS_PER_PIXEL = 3

    // Salt and IV lengths fix the 28-byte prefix that encrypt writes and decrypt splits off;
    // changing any of these values makes images encoded earlier undecodable.
    private const val SALT_BYTES = 16
    private const val IV_BYTES = 12         // GCM recomenda 96 bits
    private const val AES_KEY_BITS = 256
    private const val GCM_TAG_BITS = 128
    private const val PBKDF2_ITERATIONS = 100_000

    // ═══════════════════════════════════════════════════════════════════
    // API PÚBLICA
    // ═══════════════════════════════════════════════════════════════════

    /**
     * Bytes máximos de mensagem que uma imagem `width × height`
     * consegue esconder.
     */
    fun calculateCapacity(width: Int, height: Int): Int {
        // Widened to Long so large dimensions cannot overflow Int before dividing. Example:
        // 100×100 gives 30000 bits, which is 3750 bytes, and minus the 4-byte header leaves 3746.
        val totalBits  = width.toLong() * height * BITS_PER_PIXEL
        val totalBytes = (totalBits / 8).toInt()
        // max keeps tiny images from reporting a negative capacity: 2×2 gives 12 bits, which is 1
        // byte, and 1 - 4 is clamped to 0.
        return max(0, totalBytes - HEADER_BYTES)
    }

    /**
     * Encoda [message] na [bitmap] protegido pelo [passphrase].
     *
     * @throws IllegalArgumentException se a mensagem for muito grande para a imagem
     */
    fun encode(bitmap: Bitmap, message: String, passphrase: String): Bitmap
    {
        val width  = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)

        encodePixels(pixels, width, height, message, passphrase)

        // The modified pixels go into a new ARGB_8888 bitmap, so the input bitmap is not changed,
        // and the alpha read by getPixels is carried over.
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        result.setPixels(pixels, 0, width, 0, 0, width, height)
        return result
    }

    /**
     * Tenta extrair uma mensagem escondida numa [bitmap] usando o [passphrase].
     *
     * @return o plaintext se houve sucesso, `null` se a passphrase estiver errada
     *         ou se a imagem não contiver stego
     */
    fun decode(bitmap: Bitmap, passphrase: String): String?
    {
        val width  = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)

        return decodePixels(pixels, width, height, passphrase)
    }

    // ═══════════════════════════════════════════════════════════════════
    // INTERNOS  —  Pixel manipulation
    // ═══════════════════════════════════════════════════════════════════

    /**
     * Encoda [message] nos [pixels] (modifica InPlace).
     * É a função sem-Android, testável com IntArrays puros.
     */
    internal fun encodePixels(
        pixels: IntArray,
        width: Int,
        height: Int,
        message: String,
        passphrase: String
    )
    {
        // Capacity is compared with the encrypted size, which is the UTF-8 message length plus 44
        // bytes (16 salt, 12 IV, 16 tag). So a capacity of 3746 bytes fits 3702 message bytes.
        val capacity = calculateCapacity(width, height)
        val encrypted = encrypt(message, passphrase)

        require(encrypted.size <= capacity) {
            "Mensagem demasiado grande. " +
                    "Capacidade: $capacity bytes, necessário: ${encrypted.size} bytes"
        }

        // Payload final = [tamanho: 4 bytes] + [salt+iv+ciphertext+tag]
        val payload = ByteBuffer.allocate(HEADER_BYTES + encrypted.size)
            .putInt(encrypted.size)
            .put(encrypted)
            .array()

        // Pixels after the last payload bit are left untouched.
        embedPayload(pixels, payload)
    }

    internal fun decodePixels(
        pixels: IntArray,
        width: Int,
        height: Int,
        passphrase: String
    ): String?
    {
        // 1) Header
        val headerBits = readBits(pixels, HEADER_BYTES * 8, 0)
        // Rebuilds the length most significant bit first, matching the big-endian order of
        // ByteBuffer.putInt in encodePixels.
        var msgLen = 0
        for (i in 0 until HEADER_BYTES * 8)
            msgLen = (msgLen shl 1) or headerBits[i]

        val maxCap = calculateCapacity(width, height)
        // An image with no hidden data yields an arbitrary 32-bit value; rejecting non-positive or
        // oversized lengths returns null before anything is read or allocated for it.
        if (msgLen <= 0 || msgLen > maxCap) return null

        // 2) Pixel data
        val msgBits = readBits(pixels, msgLen * 8, HEADER_BYTES * 8)
        val msgBytes = ByteArray(msgLen)
        for (i in 0 until msgLen)
        {
            var value = 0
            for (b in 0 until 8)
                value = (value shl 1) or msgBits[i * 8 + b]
            msgBytes[i] = value.toByte()
        }

        // A wrong passphrase or an image without hidden data makes the GCM tag check or the length
        // check in decrypt throw; every exception becomes null.
        return try { decrypt(msgBytes, passphrase) } catch (e: Exception) { null }
    }

    // ═══════════════════════════════════════════════════════════════════
    // BIT-LEVEL HELPERS
    // ═══════════════════════════════════════════════════════════════════

    private fun embedPayload(pixels: IntArray, payload: ByteArray)
    {
        // bitIdx walks payload bits most significant first within each byte; pixel px carries bits
        // 3px, 3px+1 and 3px+2 in R, G and B.
        var bitIdx = 0
        val totalBits = payload.size * 8

        for (px in pixels.indices)
        {
            if (bitIdx >= totalBits) break
            val r = ((pixels[px] ushr 16) and 0xFF)
            val g = ((pixels[px] ushr 8) and 0xFF)
            val b = (pixels[px] and 0xFF)
            // Alpha is read only so it can be written back unchanged.
            val a = ((pixels[px] ushr 24) and 0xFF)

            val channels = intArrayOf(r, g, b)

            for (ch in 0 until BITS_PER_PIXEL)
            {
                if (bitIdx >= totalBits) break
                val byteIdx = bitIdx / 8
                // Example: bitIdx 10 selects byte 1 at bit position 5, the third-highest bit.
                val bitPos  = 7 - (bitIdx % 8)
                val bit = (payload[byteIdx].toInt() shr bitPos) and 0x01
                // Clears the channel's lowest bit and sets it to the payload bit, so each channel
                // value changes by at most 1.
                channels[ch] = (channels[ch] and 0xFE) or bit   // LSB
                bitIdx++
            }

            pixels[px] = (a shl 24) or (channels[0] shl 16) or
                    (channels[1] shl 8) or channels[2]
        }
    }

    private fun readBits(pixels: IntArray, count: Int, startBit: Int): IntArray
    {
        val bits = IntArray(count)
        var globalBit = startBit
        for (i in 0 until count)
        {
            // Same layout as embedPayload: global bit 31 maps to pixel 10, channel 1 (green).
            val px = globalBit / BITS_PER_PIXEL
            val ch = globalBit % BITS_PER_PIXEL
            // Bits past the end of the image stay 0 in the result; the capacity check in
            // decodePixels keeps requests within range.
            if (px >= pixels.size) break

            bits[i] = when (ch) {
                0 -> (pixels[px] ushr 16) and 0xFF and 1          // R
                1 -> (pixels[px] ushr  8) and 0xFF and 1          // G
                else -> pixels[px] and 0xFF and 1                 // B
            }
            globalBit++
        }
        return bits
    }

    // ═══════════════════════════════════════════════════════════════════
    // CRIPTOGRAFIA
    // ═══════════════════════════════════════════════════════════════════

    private fun deriveKey(passphrase: String, salt: ByteArray): SecretKeySpec
    {
        // PBKDF2 with HMAC-SHA256, 100000 iterations and the per-message salt gives a 256-bit AES
        // key; the same passphrase and salt always give the same key, which decrypt relies on.
        val spec = PBEKeySpec(passphrase.toCharArray(), salt, PBKDF2_ITERATIONS, AES_KEY_BITS)
        val skf  = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
        val key  = skf.generateSecret(spec).encoded
        return SecretKeySpec(key, "AES")
    }

    /** Résultado: `[salt(16)][iv(12)][ciphertext+tag]` */
    internal fun encrypt(message: String, passphrase: String): ByteArray
    {
        // A fresh random salt and IV on every call means that encrypting the same message twice
        // gives different bytes.
        val rng  = SecureRandom()
        val salt = ByteArray(SALT_BYTES).also { rng.nextBytes(it) }
        val iv   = ByteArray(IV_BYTES).also  { rng.nextBytes(it) }
        val key  = deriveKey(passphrase, salt)

        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(GCM_TAG_BITS, iv))
        // GCM appends the 16-byte authentication tag to the ciphertext.
        val ciphertext = cipher.doFinal(message.toByteArray(Charsets.UTF_8))

        return ByteBuffer.allocate(SALT_BYTES + IV_BYTES + ciphertext.size)
            .put(salt)
            .put(iv)
            .put(ciphertext)
            .array()
    }

    internal fun decrypt(data: ByteArray, passphrase: String): String
    {
        // Data must be longer than the 28-byte salt and IV prefix; otherwise
        // IllegalArgumentException is thrown, which decodePixels turns into null.
        require(data.size > SALT_BYTES + IV_BYTES) { "Dados encriptados demasiado curtos" }

        val salt       = data.copyOfRange(0, SALT_BYTES)
        val iv         = data.copyOfRange(SALT_BYTES, SALT_BYTES + IV_BYTES)
        val ciphertext = data.copyOfRange(SALT_BYTES + IV_BYTES, data.size)
        val key        = deriveKey(passphrase, salt)

        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(GCM_TAG_BITS, iv))
        // doFinal checks the tag before returning the plaintext and throws if the key or the data
        // do not match.
        return String(cipher.doFinal(ciphertext), Charsets.UTF_8)
    }
}
