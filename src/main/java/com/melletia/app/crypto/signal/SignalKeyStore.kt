/*
 * Keeps all Signal Protocol state for this device on disk: its own identity key pair and
 * registration id, one-time, signed and Kyber prekeys, peer sessions, group sender keys and the
 * identity keys seen for each peer. Each kind lives in its own encrypted preferences file, opened
 * lazily on first use. Every record is stored as the library's serialized bytes in Base64, under a
 * string key derived from an id or an address. saveLocalIdentity must run before
 * getIdentityKeyPair or getLocalRegistrationId, which throw otherwise. Peer identities written by
 * saveIdentity are read back by isTrustedIdentity and getIdentity through the same address key.
 */
package com.melletia.app.crypto.signal

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import android.util.Log

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import dagger.hilt.android.qualifiers.ApplicationContext

import java.util.UUID

import javax.inject.Inject
import javax.inject.Singleton

import org.signal.libsignal.protocol.IdentityKey
import org.signal.libsignal.protocol.IdentityKeyPair
import org.signal.libsignal.protocol.InvalidKeyIdException
import org.signal.libsignal.protocol.NoSessionException
import org.signal.libsignal.protocol.ReusedBaseKeyException
import org.signal.libsignal.protocol.SignalProtocolAddress
import org.signal.libsignal.protocol.ecc.ECPublicKey
import org.signal.libsignal.protocol.groups.state.SenderKeyRecord
import org.signal.libsignal.protocol.groups.state.SenderKeyStore
import org.signal.libsignal.protocol.state.IdentityKeyStore
import org.signal.libsignal.protocol.state.KyberPreKeyRecord
import org.signal.libsignal.protocol.state.KyberPreKeyStore
import org.signal.libsignal.protocol.state.PreKeyRecord
import org.signal.libsignal.protocol.state.PreKeyStore
import org.signal.libsignal.protocol.state.SessionRecord
import org.signal.libsignal.protocol.state.SessionStore
import org.signal.libsignal.protocol.state.SignedPreKeyRecord
import org.signal.libsignal.protocol.state.SignedPreKeyStore

// ─────────────────────────────────────────────────────────────────────────────
// SignalKeyStore.kt — SignalKeyStore
// ─────────────────────────────────────────────────────────────────────────────
//
// Persiste o material criptográfico Signal Protocol em EncryptedSharedPreferences,
// cifradas com uma MasterKey AES-256-GCM do Android KeyStore.
//
// Trust-On-First-Use (TOFU): o primeiro fingerprint de um peer é confiado
// automaticamente. Um fingerprint diferente para o mesmo endereço deixa de ser
// confiado e é publicado no SignalTrustEventBus quando substituído.
// ─────────────────────────────────────────────────────────────────────────────

@Singleton
class SignalKeyStore @Inject constructor(
    @ApplicationContext private val context: Context,
    private val trustEventBus: SignalTrustEventBus
) : IdentityKeyStore,
    PreKeyStore,
    SignedPreKeyStore,
    SessionStore,
    SenderKeyStore,
    KyberPreKeyStore {

    /**
     * Built once, when the singleton is constructed, and shared by every preferences file opened
     * through openPrefs.
     */
    private val masterKey: MasterKey = MasterKey.Builder(context)
        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        .build()

    /**
     * Keys are encrypted deterministically (SIV), so contains, getString and remove still find an
     * entry by its plain key; values use randomized GCM.
     */
    private fun openPrefs(name: String): SharedPreferences =
        EncryptedSharedPreferences.create(
            context,
            name,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )

    /**
     * Each file holds a single record type, which is what lets countPreKeys and the load-all
     * methods treat every entry in a file as one record.
     */
    private val identityPrefs   by lazy { openPrefs("melletia_signal_identity") }
    private val preKeyPrefs     by lazy { openPrefs("melletia_signal_prekeys") }
    private val signedPreKeyPrefs by lazy { openPrefs("melletia_signal_signed_prekeys") }
    private val kyberPreKeyPrefs  by lazy { openPrefs("melletia_signal_kyber_prekeys") }
    private val sessionPrefs    by lazy { openPrefs("melletia_signal_sessions") }
    private val senderKeyPrefs  by lazy { openPrefs("melletia_signal_sender_keys") }
    private val trustedIdentityPrefs by lazy { openPrefs("melletia_signal_trusted") }

    companion object {
        private const val TAG = "SignalKeyStore"
        private const val KEY_IDENTITY_KEY_PAIR = "identity_key_pair"
        private const val KEY_REGISTRATION_ID   = "registration_id"
        const val DEFAULT_DEVICE_ID = 1
    }

    // ── Helpers Base64 ────────────────────────────────────────────────────────
    private fun ByteArray.toBase64()     = Base64.encodeToString(this, Base64.NO_WRAP)
    /**
     * NO_WRAP on both sides keeps the stored strings free of line breaks and lets them round-trip
     * to the exact bytes.
     */
    private fun String.fromBase64()      = Base64.decode(this, Base64.NO_WRAP)

    /**
     * Gives one string key per peer device, e.g. name "user42" with deviceId 3 becomes
     * "user42::3"; sessions and trusted identities are both keyed this way.
     */
    private fun SignalProtocolAddress.stableKey() = "${name}::${deviceId}"

    // ── IdentityKeyStore ──────────────────────────────────────────────────────

    override fun getIdentityKeyPair(): IdentityKeyPair {
        // A missing pair means saveLocalIdentity has never run (or clear has), so this throws
        // IllegalStateException instead of returning null.
        val b64 = identityPrefs.getString(KEY_IDENTITY_KEY_PAIR, null)
            ?: error("IdentityKeyPair não inicializado — correr SignalInitializer.bootstrapIfNeeded()")
        return IdentityKeyPair(b64.fromBase64())
    }

    override fun getLocalRegistrationId(): Int {
        // -1 is the "absent" default; any stored id of zero or more passes, while the default
        // fails require with IllegalArgumentException.
        val id = identityPrefs.getInt(KEY_REGISTRATION_ID, -1)
        require(id >= 0) { "registrationId não inicializado" }
        return id
    }

    /**
     * Both values go in one editor and one apply, so they are written together; apply writes to
     * disk asynchronously.
     */
    fun saveLocalIdentity(keyPair: IdentityKeyPair, registrationId: Int) {
        identityPrefs.edit()
            .putString(KEY_IDENTITY_KEY_PAIR, keyPair.serialize().toBase64())
            .putInt(KEY_REGISTRATION_ID, registrationId)
            .apply()
    }

    /**
     * True only when both entries exist, matching what getIdentityKeyPair and
     * getLocalRegistrationId each need.
     */
    fun hasLocalIdentity(): Boolean =
        identityPrefs.contains(KEY_IDENTITY_KEY_PAIR) && identityPrefs.contains(KEY_REGISTRATION_ID)

    /** Forgets this device's identity, keys, sessions and peers' identities (at logout). */
    fun clear() = listOf(identityPrefs, preKeyPrefs, signedPreKeyPrefs, kyberPreKeyPrefs, sessionPrefs, senderKeyPrefs, trustedIdentityPrefs)
        .forEach { it.edit().clear().commit() }

    /**
     * Returns REPLACED_EXISTING only when an earlier key exists and differs from the new one; a
     * first sighting or the same key gives NEW_OR_UNCHANGED.
     */
    override fun saveIdentity(
        address: SignalProtocolAddress,
        identityKey: IdentityKey
    ): IdentityKeyStore.IdentityChange {
        val key = address.stableKey()
        val existing = trustedIdentityPrefs.getString(key, null)
        val newB64 = identityKey.serialize().toBase64()

        // The new key overwrites the stored one before the comparison below uses the value read
        // earlier, so later isTrustedIdentity and getIdentity calls see this key.
        trustedIdentityPrefs.edit().putString(key, newB64).apply()

        return if (existing == null || existing == newB64) {
            IdentityKeyStore.IdentityChange.NEW_OR_UNCHANGED
        } else {
            // The event carries only the peer name, not the device id. Example: stored "A", new
            // "B" for "user42::1" emits IdentityChanged("user42").
            trustEventBus.emit(SignalTrustEvent.IdentityChanged(address.name))
            IdentityKeyStore.IdentityChange.REPLACED_EXISTING
        }
    }

    /**
     * Retorna o IdentityKey remoto guardado para [peerUserId] (TOFU).
     */
    fun getRemoteIdentity(peerUserId: String): IdentityKey? {
        // Looks up only the DEFAULT_DEVICE_ID device, so keys saved for other device ids of the
        // same peer are not returned here.
        val address = SignalProtocolAddress(peerUserId, DEFAULT_DEVICE_ID)
        return getIdentity(address)
    }

    /**
     * Retorna o IdentityKey local (publicKey do keypair).
     */
    fun getLocalIdentity(): IdentityKey? =
        if (hasLocalIdentity()) getIdentityKeyPair().publicKey else null

    /**
     * The three outcomes are: no stored key gives true, RECEIVING gives true whatever the key, and
     * SENDING gives true only on an exact match of the serialized Base64.
     */
    override fun isTrustedIdentity(
        address: SignalProtocolAddress,
        identityKey: IdentityKey,
        direction: IdentityKeyStore.Direction
    ): Boolean {
        // An address with no stored key is treated as trusted.
        val stored = trustedIdentityPrefs.getString(address.stableKey(), null)
            ?: return true  // TOFU — primeiro contacto é sempre confiado
        // A changed key is taken on receipt (saveIdentity then tells SignalTrustEventBus, and the
        // safety number warns); sending to it stays refused.
        if (direction == IdentityKeyStore.Direction.RECEIVING) return true
        // Compares serialized forms, so the same key bytes always match regardless of object
        // identity.
        return stored == identityKey.serialize().toBase64()
    }

    override fun getIdentity(address: SignalProtocolAddress): IdentityKey? {
        val b64 = trustedIdentityPrefs.getString(address.stableKey(), null) ?: return null
        // Parses the stored bytes from offset zero; returns null for an address saveIdentity has
        // never seen.
        return IdentityKey(b64.fromBase64(), 0)
    }

    // ── PreKeyStore ───────────────────────────────────────────────────────────

    override fun loadPreKey(preKeyId: Int): PreKeyRecord {
        // Prekeys are keyed by the decimal id string; an unknown id throws InvalidKeyIdException,
        // which the library expects for a missing prekey.
        val b64 = preKeyPrefs.getString(preKeyId.toString(), null)
            ?: throw InvalidKeyIdException("PreKey $preKeyId não encontrado")
        return PreKeyRecord(b64.fromBase64())
    }

    override fun storePreKey(preKeyId: Int, record: PreKeyRecord) {
        // Storing under an existing id replaces the earlier record.
        preKeyPrefs.edit().putString(preKeyId.toString(), record.serialize().toBase64()).apply()
    }

    /**
     * Checks the key only and does not parse the stored record.
     */
    override fun containsPreKey(preKeyId: Int): Boolean =
        preKeyPrefs.contains(preKeyId.toString())

    override fun removePreKey(preKeyId: Int) {
        // Removing an id that isn't there changes nothing.
        preKeyPrefs.edit().remove(preKeyId.toString()).apply()
    }

    /**
     * Counts every entry in the prekey file, which equals the number of stored one-time prekeys
     * because nothing else is written there.
     */
    fun countPreKeys(): Int = preKeyPrefs.all.size

    // ── KyberPreKeyStore ──────────────────────────────────────────────────────

    fun countKyberPreKeys(): Int = kyberPreKeyPrefs.all.size

    // ── SignedPreKeyStore ─────────────────────────────────────────────────────

    override fun loadSignedPreKey(signedPreKeyId: Int): SignedPreKeyRecord {
        // Same lookup scheme as loadPreKey, against the signed prekey file.
        val b64 = signedPreKeyPrefs.getString(signedPreKeyId.toString(), null)
            ?: throw InvalidKeyIdException("SignedPreKey $signedPreKeyId não encontrado")
        return SignedPreKeyRecord(b64.fromBase64())
    }

    /**
     * Entries that aren't strings are skipped; the list order is whatever the preferences map
     * yields, not sorted by id.
     */
    override fun loadSignedPreKeys(): List<SignedPreKeyRecord> =
        signedPreKeyPrefs.all.values.mapNotNull { b64 ->
            (b64 as? String)?.let { SignedPreKeyRecord(it.fromBase64()) }
        }

    /**
     * Overwrites any record already stored under this id.
     */
    override fun storeSignedPreKey(signedPreKeyId: Int, record: SignedPreKeyRecord) {
        signedPreKeyPrefs.edit()
            .putString(signedPreKeyId.toString(), record.serialize().toBase64()).apply()
    }

    /**
     * Key presence only, without decoding the record.
     */
    override fun containsSignedPreKey(signedPreKeyId: Int): Boolean =
        signedPreKeyPrefs.contains(signedPreKeyId.toString())

    /**
     * A no-op when the id is absent.
     */
    override fun removeSignedPreKey(signedPreKeyId: Int) {
        signedPreKeyPrefs.edit().remove(signedPreKeyId.toString()).apply()
    }

    // ── KyberPreKeyStore ──────────────────────────────────────────────────────

    override fun loadKyberPreKey(kyberPreKeyId: Int): KyberPreKeyRecord {
        // Throws InvalidKeyIdException for an unknown id, like the other prekey loaders.
        val b64 = kyberPreKeyPrefs.getString(kyberPreKeyId.toString(), null)
            ?: throw InvalidKeyIdException("KyberPreKey $kyberPreKeyId não encontrada")
        // The record bytes are those written by storeKyberPreKey.
        return KyberPreKeyRecord(b64.fromBase64())
    }

    /**
     * Decodes every stored Kyber prekey; non-string entries are dropped.
     */
    override fun loadKyberPreKeys(): List<KyberPreKeyRecord> =
        kyberPreKeyPrefs.all.values.mapNotNull { b64 ->
            (b64 as? String)?.let { KyberPreKeyRecord(it.fromBase64()) }
        }

    /**
     * Overwrites any record stored under the same id.
     */
    override fun storeKyberPreKey(kyberPreKeyId: Int, record: KyberPreKeyRecord) {
        kyberPreKeyPrefs.edit()
            .putString(kyberPreKeyId.toString(), record.serialize().toBase64()).apply()
    }

    /**
     * Used by markKyberPreKeyUsed to decide whether the id can still be consumed.
     */
    override fun containsKyberPreKey(kyberPreKeyId: Int): Boolean =
        kyberPreKeyPrefs.contains(kyberPreKeyId.toString())

    /**
     * Plain removal with no existence check, unlike markKyberPreKeyUsed.
     */
    fun removeKyberPreKey(kyberPreKeyId: Int) {
        kyberPreKeyPrefs.edit().remove(kyberPreKeyId.toString()).apply()
    }

    /**
     * Remove a Kyber prekey após uso (one-time use), garantindo que cada
     * Kyber prekey é usada no máximo uma vez.
     */
    override fun markKyberPreKeyUsed(
        kyberPreKeyId: Int,
        signedPreKeyId: Int,
        baseKey: ECPublicKey
    ) {
        // Verifica que a prekey existe antes de remover — previne double-use silencioso
        if (!containsKyberPreKey(kyberPreKeyId)) {
            // An id that was never stored and one already removed both end up here, since neither
            // has an entry.
            throw ReusedBaseKeyException(
                "KyberPreKey $kyberPreKeyId já foi usada ou não existe"
            )
        }
        // Removing the entry makes any later call with the same id fail the check above.
        kyberPreKeyPrefs.edit().remove(kyberPreKeyId.toString()).apply()
    }

    // ── SessionStore ──────────────────────────────────────────────────────────

    override fun loadSession(address: SignalProtocolAddress): SessionRecord {
        // No stored entry yields a fresh empty record, which the library takes as "no session
        // yet".
        val b64 = sessionPrefs.getString(address.stableKey(), null) ?: return SessionRecord()
        // Sessao guardada num formato incompativel nao desserializa. Em vez de propagar
        // o erro, descarta-a e recomeca a sessao do zero.
        return desserializarSessaoOuRecomecar(address, b64)
    }

    /**
     * On any Throwable while parsing, the stored entry is deleted and an empty record returned, so
     * the caller negotiates a new session instead of failing.
     */
    private fun desserializarSessaoOuRecomecar(
        address: SignalProtocolAddress,
        b64: String
    ): SessionRecord = try {
        // Throws if the bytes aren't a readable session, sending control to the catch.
        SessionRecord(b64.fromBase64())
    } catch (erro: Throwable) {
        Log.w(
            TAG,
            "Sessao ilegivel para $address (formato antigo?), a renegociar: ${erro.message}"
        )
        // Deleting the entry keeps containsSession from reporting a session that can't be loaded.
        sessionPrefs.edit().remove(address.stableKey()).apply()
        SessionRecord()
    }

    /**
     * A missing address aborts the whole call with NoSessionException; an unreadable one is reset
     * to an empty record and the list goes on.
     */
    override fun loadExistingSessions(
        addresses: List<SignalProtocolAddress>
    ): List<SessionRecord> = addresses.map { address ->
        val b64 = sessionPrefs.getString(address.stableKey(), null)
            ?: throw NoSessionException(address, "Sessão não encontrada")
        desserializarSessaoOuRecomecar(address, b64)
    }

    /**
     * Returns device ids for this name other than DEFAULT_DEVICE_ID, e.g. keys "user42::1",
     * "user42::2" and "user42::7" give [2, 7].
     */
    override fun getSubDeviceSessions(name: String): List<Int> {
        // Filtra chaves que começam com ${name}:: e têm deviceId != DEFAULT_DEVICE_ID
        return sessionPrefs.all.keys
            .filter { it.startsWith("${name}::") }
            .mapNotNull { key ->
                // stableKey: "name::deviceId" → split: ["name", "deviceId"]
                val parts = key.split("::")
                // Keys that split into more than two parts, as when a name itself contains "::",
                // are skipped here.
                if (parts.size == 2 && parts[0] == name) {
                    val deviceId = parts[1].toIntOrNull()
                    // Non-numeric device parts and the default device are both dropped.
                    if (deviceId != null && deviceId != DEFAULT_DEVICE_ID) deviceId else null
                } else null
            }
    }

    override fun storeSession(address: SignalProtocolAddress, record: SessionRecord) {
        // Replaces any session stored for this address.
        sessionPrefs.edit().putString(address.stableKey(), record.serialize().toBase64()).apply()
    }

    /**
     * Only checks that a key exists; it does not try to parse the record.
     */
    override fun containsSession(address: SignalProtocolAddress): Boolean =
        sessionPrefs.contains(address.stableKey())

    override fun deleteSession(address: SignalProtocolAddress) {
        // Removes only this one device's session.
        sessionPrefs.edit().remove(address.stableKey()).apply()
    }

    override fun deleteAllSessions(name: String) {
        // The "::" suffix keeps a name from matching longer names that share its prefix, e.g.
        // "user4" doesn't match "user42::1".
        val toRemove = sessionPrefs.all.keys
            .filter { it.startsWith("$name::") }
        // All removals go through one editor and a single apply.
        sessionPrefs.edit().apply { toRemove.forEach { remove(it) } }.apply()
    }

    // ── SenderKeyStore ────────────────────────────────────────────────────────

    private fun senderKeyKey(sender: SignalProtocolAddress, distributionId: UUID) =
        "${distributionId}::${sender.name}::${sender.deviceId}"

    /**
     * Keyed as "distributionId::name::deviceId", so one sender keeps a separate record per group
     * distribution.
     */
    override fun storeSenderKey(
        sender: SignalProtocolAddress,
        distributionId: UUID,
        record: SenderKeyRecord
    ) {
        senderKeyPrefs.edit()
            .putString(senderKeyKey(sender, distributionId), record.serialize().toBase64())
            .apply()
    }

    /**
     * Returns null when nothing is stored for this sender and distribution.
     */
    override fun loadSenderKey(
        sender: SignalProtocolAddress,
        distributionId: UUID
    ): SenderKeyRecord? = senderKeyPrefs.getString(senderKeyKey(sender, distributionId), null)
        ?.let { SenderKeyRecord(it.fromBase64()) }

    /**
     * Removes one sender's record for a single distribution and leaves that sender's other
     * distributions in place.
     */
    fun removeSenderKey(sender: SignalProtocolAddress, distributionId: UUID) {
        senderKeyPrefs.edit().remove(senderKeyKey(sender, distributionId)).apply()
    }
}
