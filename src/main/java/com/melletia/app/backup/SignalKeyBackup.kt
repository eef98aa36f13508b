/*
 * Exports the locally stored Signal key material into a passphrase-encrypted JSON backup at a
 * content Uri, and writes such a backup back into local storage. Both directions use the same
 * seven EncryptedSharedPreferences stores, opened by name with one lazily built master key. Export
 * maps store entries to BackupFormat DTOs, serialises them with Gson and hands the bytes to
 * BackupCrypto. Import reverses this: it decrypts, then parses, then writes each store. Both run
 * on Dispatchers.IO and return failures as Result values instead of throwing.
 */
package com.melletia.app.backup

import android.content.ContentResolver
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.melletia.app.crypto.signal.SignalKeyStore
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import java.time.Instant
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Backup / restore de material Signal local:
 *
 * - Identidade (IdentityKeyPair + registrationId)
 * - Pre-keys
 * - Signed pre-keys
 * - Sessões
 * - Chaves de identidades de peers confiáveis
 *
 * Formato: ver [BackupFormat.SignalBackup].
 */
@Singleton
class SignalKeyBackup @Inject constructor(
    @ApplicationContext private val context: Context,
    private val signalKeyStore: SignalKeyStore,
) {
    private val gson = Gson()
    private val contentResolver: ContentResolver get() = context.contentResolver

    /**
     * Built on the first prefs() call and reused afterwards, so every store opened here uses the
     * same AES256_GCM master key.
     */
    private val masterKey: MasterKey by lazy {
        MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
    }

    /**
     * Opens a named store on each call. AES256_SIV encrypts entry names deterministically, so the
     * same plain key always maps to the same stored name and lookups by id or address keep
     * working.
     */
    private fun prefs(name: String): SharedPreferences = EncryptedSharedPreferences.create(
        context,
        name,
        masterKey,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )

    /**
     * Throws IllegalStateException before opening any store when the key store reports no local
     * identity. That exception and any later I/O or crypto error end up in the returned Result.
     */
    suspend fun export(passphrase: CharArray, outputUri: Uri): Result<Unit> =
        withContext(Dispatchers.IO) {
            runCatching {
                if (!signalKeyStore.hasLocalIdentity()) {
                    throw IllegalStateException(
                        "Não existe par de identidade Signal local para exportar"
                    )
                }

                val identityPrefs = prefs(PREFS_IDENTITY)
                val preKeysPrefs = prefs(PREFS_PREKEYS)
                val signedPreKeysPrefs = prefs(PREFS_SIGNED_PREKEYS)
                val sessionsPrefs = prefs(PREFS_SESSIONS)
                val trustedPrefs = prefs(PREFS_TRUSTED)
                val kyberPrefs = prefs(PREFS_KYBER_PREKEYS)
                val senderKeyPrefs = prefs(PREFS_SENDER_KEYS)

                val keyPair = identityPrefs.getString(KEY_IDENTITY_KEY_PAIR, null)
                    ?: throw IllegalStateException("IdentityKeyPair em falta")
                // -1 marks a missing entry and any negative value is rejected, while 0 passes. For
                // example, an absent key reads as -1 and the export fails with
                // IllegalArgumentException.
                val registrationId = identityPrefs.getInt(KEY_REGISTRATION_ID, -1)
                if (registrationId < 0) throw IllegalArgumentException(
                    "registrationId inválido"
                )

                // Entries whose name is not a decimal integer, or whose value is not a String, are
                // skipped. For example, key "17" becomes PreKeyDto(17, record) but key "abc" is
                // dropped. The result is ordered by id.
                val preKeys = preKeysPrefs.all.mapNotNull { (k, v) ->
                    val id = k.toIntOrNull() ?: return@mapNotNull null
                    val rec = v as? String ?: return@mapNotNull null
                    BackupFormat.PreKeyDto(id = id, record = rec)
                }.sortedBy { it.id }

                val signedPreKeys = signedPreKeysPrefs.all.mapNotNull { (k, v) ->
                    val id = k.toIntOrNull() ?: return@mapNotNull null
                    val rec = v as? String ?: return@mapNotNull null
                    BackupFormat.SignedPreKeyDto(id = id, record = rec)
                }.sortedBy { it.id }

                // Sessions and trusted identities keep the raw entry name as the address and are
                // not sorted.
                val sessions = sessionsPrefs.all.mapNotNull { (k, v) ->
                    val rec = v as? String ?: return@mapNotNull null
                    BackupFormat.SessionDto(address = k, record = rec)
                }

                val trusted = trustedPrefs.all.mapNotNull { (k, v) ->
                    val rec = v as? String ?: return@mapNotNull null
                    BackupFormat.TrustedIdentityDto(address = k, identityKey = rec)
                }

                val payload = BackupFormat.SignalBackup(
                    exportedAt = Instant.now().toString(),
                    registrationId = registrationId,
                    identityKeyPair = keyPair,
                    preKeys = preKeys,
                    signedPreKeys = signedPreKeys,
                    sessions = sessions,
                    trustedIdentities = trusted,
                    kyberPreKeys = kyberPrefs.all.mapNotNull { (k, v) ->
                        BackupFormat.PreKeyDto(id = k.toIntOrNull() ?: return@mapNotNull null, record = v as? String ?: return@mapNotNull null)
                    },
                    senderKeys = senderKeyPrefs.all.mapNotNull { (k, v) ->
                        BackupFormat.SessionDto(address = k, record = v as? String ?: return@mapNotNull null)
                    },
                )

                val jsonBytes = gson.toJson(payload).toByteArray(Charsets.UTF_8)

                // Mode "wt" truncates an existing target, so a shorter backup leaves no trailing
                // bytes from an earlier file. A null stream from the resolver becomes an
                // IOException.
                contentResolver.openOutputStream(outputUri, "wt")?.use { out ->
                    BackupCrypto.encryptToStream(passphrase, jsonBytes, out)
                } ?: throw IOException("Não foi possível abrir destino: $outputUri")
            }
        }

    suspend fun import(passphrase: CharArray, inputUri: Uri): Result<Unit> =
        withContext(Dispatchers.IO) {
            runCatching {
                // Decryption runs before any parsing or store write, so if decryptFromStream
                // throws, no local store has been changed.
                val ciphertext = contentResolver.openInputStream(inputUri)?.use { ins ->
                    BackupCrypto.decryptFromStream(passphrase, ins)
                } ?: throw IOException("Não foi possível abrir origem: $inputUri")

                // Gson returns null for empty input, and that case is reported as
                // BackupCryptoException.
                val payload = gson.fromJson(
                    ciphertext.toString(Charsets.UTF_8),
                    BackupFormat.SignalBackup::class.java
                ) ?: throw BackupCryptoException("Backup de chaves vazio ou inválido")

                val identityPrefs = prefs(PREFS_IDENTITY)
                // Entries are only put, never cleared. Local keys absent from the backup stay, and
                // matching keys are overwritten. apply() queues each write, so a failure in a
                // later store leaves earlier stores already changed.
                identityPrefs.edit()
                    .putString(KEY_IDENTITY_KEY_PAIR, payload.identityKeyPair)
                    .putInt(KEY_REGISTRATION_ID, payload.registrationId)
                    .apply()

                val preKeysPrefs = prefs(PREFS_PREKEYS)
                preKeysPrefs.edit().also { e ->
                    for (dto in payload.preKeys) {
                        e.putString(dto.id.toString(), dto.record)
                    }
                }.apply()

                val signedPreKeysPrefs = prefs(PREFS_SIGNED_PREKEYS)
                signedPreKeysPrefs.edit().also { e ->
                    for (dto in payload.signedPreKeys) {
                        e.putString(dto.id.toString(), dto.record)
                    }
                }.apply()

                val sessionsPrefs = prefs(PREFS_SESSIONS)
                sessionsPrefs.edit().also { e ->
                    for (dto in payload.sessions) {
                        e.putString(dto.address, dto.record)
                    }
                }.apply()

                val trustedPrefs = prefs(PREFS_TRUSTED)
                trustedPrefs.edit().also { e ->
                    for (dto in payload.trustedIdentities) {
                        e.putString(dto.address, dto.identityKey)
                    }
                }.apply()

                // Both lists are read with safe calls, so a backup without them leaves the Kyber
                // and sender-key stores unchanged.
                prefs(PREFS_KYBER_PREKEYS).edit().also { e ->
                    payload.kyberPreKeys?.forEach { e.putString(it.id.toString(), it.record) }
                }.apply()
                prefs(PREFS_SENDER_KEYS).edit().also { e ->
                    payload.senderKeys?.forEach { e.putString(it.address, it.record) }
                }.apply()
            }
        }

    /**
     * Export and import share these store and entry names, so renaming one makes data written
     * under the old name unreachable from this class.
     */
    companion object {
        private const val PREFS_IDENTITY = "melletia_signal_identity"
        private const val PREFS_PREKEYS = "melletia_signal_prekeys"
        private const val PREFS_SIGNED_PREKEYS = "melletia_signal_signed_prekeys"
        private const val PREFS_SESSIONS = "melletia_signal_sessions"
        private const val PREFS_TRUSTED = "melletia_signal_trusted"
        private const val PREFS_KYBER_PREKEYS = "melletia_signal_kyber_prekeys"
        private const val PREFS_SENDER_KEYS = "melletia_signal_sender_keys"
        private const val KEY_IDENTITY_KEY_PAIR = "identity_key_pair"
        private const val KEY_REGISTRATION_ID = "registration_id"
    }
}
