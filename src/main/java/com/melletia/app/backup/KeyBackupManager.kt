/*
 * Copies the local Signal key material, held in five encrypted preference files, into one
 * passphrase-encrypted blob, and writes such a blob back into those files. The public suspend
 * functions switch to the IO dispatcher and copy the passphrase into a char array. They zero that
 * array once the internal routine returns or throws. Export reads each file through prefs, maps
 * its entries into BackupFormat DTOs, serializes them to UTF-8 JSON with Gson and passes the
 * result to BackupCrypto. Import runs the same path in reverse: it decrypts and parses first, then
 * writes each DTO list back under its original key.
 */
package com.melletia.app.backup

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.melletia.app.crypto.signal.SignalKeyStore
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.time.Instant
import java.util.Arrays
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Exporta e restaura as chaves Signal locais ([SignalKeyStore]) de forma cifrada com uma
 * passphrase do utilizador, via [BackupCrypto].
 *
 * Cada entrada serializada no JSON: pares ([KEY_IDENTITY_KEY_PAIR], [KEY_REGISTRATION_ID]) de
 * `melletia_signal_identity`, o mapa `{preKeyId -> record}` de `melletia_signal_prekeys`, o mapa
 * `{signedPreKeyId -> record}` de `melletia_signal_signed_prekeys`, bem como os mapas
 * `{address -> record}` / `{address -> identityKey}` de `melletia_signal_sessions` e
 * `melletia_signal_trusted`. Os segredos são cifrados com uma passphrase do utilizador, não
 * com a Keystore do dispositivo.
 */
@Singleton
class KeyBackupManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val signalKeyStore: SignalKeyStore,
) {
    private val gson = Gson()

    /**
     * Built on the first prefs call only, then reused as the AES256_GCM master key for all five
     * preference files.
     */
    private val masterKey: MasterKey by lazy {
        MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
    }

    /**
     * Opens a new EncryptedSharedPreferences handle on every call. Names are encrypted
     * deterministically with AES256_SIV, so lookups by plain key name still work, and values are
     * encrypted with AES256_GCM.
     */
    private fun prefs(name: String): SharedPreferences =
        EncryptedSharedPreferences.create(
            context,
            name,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )

    /**
     * Exporta todas as chaves Signal locais, cifradas com [passphrase]. Devolve os bytes
     * do blob cifrado. Corre no dispatcher IO.
     */
    suspend fun exportKeys(passphrase: String): ByteArray {
        return withContext(Dispatchers.IO) {
            val pass = passphrase.toCharArray()
            try {
                exportKeysInternal(pass)
            } finally {
                // Zeroes the char copy whether export succeeded or threw.
                Arrays.fill(pass, '\u0000')
            }
        }
    }

    /**
     * Restaura chaves previamente exportadas. As entradas do backup sobrepõem-se às
     * chaves locais com o mesmo identificador.
     */
    suspend fun importKeys(data: ByteArray, passphrase: String) {
        withContext(Dispatchers.IO) {
            val pass = passphrase.toCharArray()
            try {
                importKeysInternal(data, pass)
            } finally {
                Arrays.fill(pass, '\u0000')
            }
        }
    }

    internal fun exportKeysInternal(passphrase: CharArray): ByteArray {
        // Throws IllegalStateException before any preference file is opened when no local identity
        // exists.
        check(signalKeyStore.hasLocalIdentity()) {
            "N\u00e3o existe par de identidade Signal local para exportar"
        }
        val identityPrefs = prefs(PREFS_IDENTITY)
        val preKeyPrefs = prefs(PREFS_PREKEYS)
        val signedPreKeyPrefs = prefs(PREFS_SIGNED_PREKEYS)
        val sessionPrefs = prefs(PREFS_SESSIONS)
        val trustedPrefs = prefs(PREFS_TRUSTED)

        val identityKeyPair = identityPrefs.getString(KEY_IDENTITY_KEY_PAIR, null)
            ?: error("IdentityKeyPair em falta")
        // The -1 default marks a missing id, so require throws IllegalArgumentException instead of
        // exporting it.
        val registrationId = identityPrefs.getInt(KEY_REGISTRATION_ID, -1)
            .also { require(it >= 0) { "registrationId inv\u00e1lido" } }

        // Drops entries whose key is not an integer or whose value is not a String, then sorts by
        // numeric id. For example, keys "10", "2" and "x" yield ids 2 and 10.
        val preKeys = preKeyPrefs.all.mapNotNull { (k, v) ->
            k.toIntOrNull()?.let { id ->
                (v as? String)?.let { BackupFormat.PreKeyDto(id, it) }
            }
        }.sortedBy { it.id }

        val signedPreKeys = signedPreKeyPrefs.all.mapNotNull { (k, v) ->
            k.toIntOrNull()?.let { id ->
                (v as? String)?.let { BackupFormat.SignedPreKeyDto(id, it) }
            }
        }.sortedBy { it.id }

        // Keeps the preference key unchanged as the address. The list is not sorted, so its order
        // follows the map's iteration order.
        val sessions = sessionPrefs.all.mapNotNull { (k, v) ->
            (v as? String)?.let { BackupFormat.SessionDto(address = k, record = it) }
        }

        val trusted = trustedPrefs.all.mapNotNull { (k, v) ->
            (v as? String)?.let { BackupFormat.TrustedIdentityDto(address = k, identityKey = it) }
        }

        val payload = BackupFormat.SignalBackup(
            exportedAt = Instant.now().toString(),
            registrationId = registrationId,
            identityKeyPair = identityKeyPair,
            preKeys = preKeys,
            signedPreKeys = signedPreKeys,
            sessions = sessions,
            trustedIdentities = trusted,
        )
        // The JSON text is the plaintext handed to BackupCrypto.
        val plaintext = gson.toJson(payload).toByteArray(Charsets.UTF_8)

        val out = ByteArrayOutputStream()
        // The whole encrypted blob is collected in memory and returned as one array.
        BackupCrypto.encryptToStream(passphrase, plaintext, out)
        return out.toByteArray()
    }

    internal fun importKeysInternal(data: ByteArray, passphrase: CharArray) {
        // Decryption and parsing happen before any write, so if either throws, no store is
        // changed.
        val plaintext = ByteArrayInputStream(data).use { input ->
            BackupCrypto.decryptFromStream(passphrase, input)
        }
        // Gson returns null for empty JSON input, which is reported as a BackupCryptoException.
        val payload = gson.fromJson(
            String(plaintext, Charsets.UTF_8),
            BackupFormat.SignalBackup::class.java,
        ) ?: throw BackupCryptoException("Backup de chaves vazio ou inv\u00e1lido")

        // Restaura o par identity + registrationId e depois os restantes stores.
        val identityPrefs = prefs(PREFS_IDENTITY)
        // apply() updates the in-memory values at once and persists them asynchronously. It
        // replaces the current identity pair and registration id.
        identityPrefs.edit()
            .putString(KEY_IDENTITY_KEY_PAIR, payload.identityKeyPair)
            .putInt(KEY_REGISTRATION_ID, payload.registrationId)
            .apply()

        val preKeyPrefs = prefs(PREFS_PREKEYS)
        // Only puts, never clears. A backup id such as 5 replaces local entry "5", while local ids
        // absent from the backup stay.
        preKeyPrefs.edit().apply {
            payload.preKeys.forEach { putString(it.id.toString(), it.record) }
            apply()
        }

        val signedPreKeyPrefs = prefs(PREFS_SIGNED_PREKEYS)
        signedPreKeyPrefs.edit().apply {
            payload.signedPreKeys.forEach { putString(it.id.toString(), it.record) }
            apply()
        }

        val sessionPrefs = prefs(PREFS_SESSIONS)
        sessionPrefs.edit().apply {
            payload.sessions.forEach { putString(it.address, it.record) }
            apply()
        }

        // Each file is edited separately, so a failure partway through leaves the files written
        // earlier already updated.
        val trustedPrefs = prefs(PREFS_TRUSTED)
        trustedPrefs.edit().apply {
            payload.trustedIdentities.forEach { putString(it.address, it.identityKey) }
            apply()
        }
    }

    /**
     * Key and file names read on export and written on import. Both directions must use the same
     * names for a restore to land where the export read.
     */
    companion object {
        private const val KEY_IDENTITY_KEY_PAIR = "identity_key_pair"
        private const val KEY_REGISTRATION_ID = "registration_id"
        private const val PREFS_IDENTITY = "melletia_signal_identity"
        private const val PREFS_PREKEYS = "melletia_signal_prekeys"
        private const val PREFS_SESSIONS = "melletia_signal_sessions"
        private const val PREFS_SIGNED_PREKEYS = "melletia_signal_signed_prekeys"
        private const val PREFS_TRUSTED = "melletia_signal_trusted"
    }
}
