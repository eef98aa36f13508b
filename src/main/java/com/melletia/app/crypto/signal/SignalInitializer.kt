/*
 * Creates this device's first Signal identity and prekeys, stores them locally, then publishes
 * their public parts to the server in one upload. bootstrapIfNeeded holds a mutex so that only one
 * caller at a time can check for an identity and generate one. It stores the identity first, then
 * 100 one-time prekeys, one signed prekey and 30 Kyber prekeys. Only then does it send the
 * Base64-encoded request. If the upload fails, it clears the key store so a later call starts
 * over. ensurePreKeyStock only passes through to the replenisher.
 */
package com.melletia.app.crypto.signal

import android.util.Base64
import android.util.Log
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.signal.libsignal.protocol.IdentityKeyPair
import org.signal.libsignal.protocol.ecc.ECKeyPair
import org.signal.libsignal.protocol.kem.KEMKeyPair
import org.signal.libsignal.protocol.kem.KEMKeyType
import org.signal.libsignal.protocol.state.KyberPreKeyRecord
import org.signal.libsignal.protocol.state.PreKeyRecord
import org.signal.libsignal.protocol.state.SignedPreKeyRecord
import org.signal.libsignal.protocol.util.KeyHelper

@Singleton
class SignalInitializer @Inject constructor(
    private val keyStore: SignalKeyStore,
    private val signalApi: SignalApi,
    private val preKeyReplenisher: PreKeyReplenisher
) {

    companion object {
        private const val TAG = "SignalInitializer"
        const val INITIAL_PREKEY_COUNT = 100
    }

    /**
     * Without this lock, two concurrent callers could both see no identity and each generate and
     * upload a different one.
     */
    private val mutex = Mutex()

    /**
     * Returns whatever the replenisher reports, unchanged.
     */
    suspend fun ensurePreKeyStock(): Boolean {
        return preKeyReplenisher.maybeReplenish()
    }

    /**
     * Returns false only when an identity already exists. It returns true whenever keys were
     * generated, even if the upload then failed.
     */
    suspend fun bootstrapIfNeeded(): Boolean = mutex.withLock {
        if (keyStore.hasLocalIdentity()) {
            Log.d(TAG, "Identidade Signal já existente, bootstrap ignorado")
            return@withLock false
        }

        Log.i(TAG, "A gerar chaves Signal iniciais")

        val identityKeyPair = IdentityKeyPair.generate()
        val registrationId = KeyHelper.generateRegistrationId(false)

        // Once this is stored, every later call returns false at the check above, unless the upload
        // below fails.
        keyStore.saveLocalIdentity(identityKeyPair, registrationId)

        // generatePreKeys(1, 100) yields ids 1 through 100.
        val oneTimePreKeys = generatePreKeys(1, INITIAL_PREKEY_COUNT)
        oneTimePreKeys.forEach { keyStore.storePreKey(it.id, it) }

        val signedPreKey = generateSignedPreKey(identityKeyPair, 1)
        keyStore.storeSignedPreKey(signedPreKey.id, signedPreKey)

        // Kyber prekey ids 1 to 30 are separate from the one-time prekey ids, which also start at
        // 1.
        val kyberPreKeys = (1..30).map { id ->
            generateKyberPreKey(identityKeyPair, id).also {
                keyStore.storeKyberPreKey(it.id, it)
            }
        }

        val request = UploadKeysRequest(
            registrationId = registrationId,
            identityKey = encode(identityKeyPair.publicKey.serialize()),
            signedPreKey = SignedPreKeyDto(
                keyId = signedPreKey.id,
                publicKey = encode(signedPreKey.keyPair.publicKey.serialize()),
                signature = encode(signedPreKey.signature),
                timestamp = signedPreKey.timestamp
            ),
            oneTimePreKeys = oneTimePreKeys.map {
                PreKeyDto(
                    keyId = it.id,
                    publicKey = encode(it.keyPair.publicKey.serialize())
                )
            },
            kyberPreKeys = kyberPreKeys.map {
                KyberPreKeyDto(
                    keyId = it.id,
                    publicKey = encode(it.keyPair.publicKey.serialize()),
                    signature = encode(it.signature)
                )
            }
        )

        // runCatching keeps an upload exception from leaving this method, so control still reaches
        // the true result below.
        runCatching { signalApi.uploadKeys(request) }
            .onFailure {
                Log.e(TAG, "Falha ao publicar bundle Signal inicial", it)
                // Keys the server never got are dropped, so the next bootstrap makes and publishes
                // new ones.
                keyStore.clear()
            }
            .onSuccess { Log.i(TAG, "Bundle Signal publicado com sucesso") }

        return@withLock true
    }

    private fun encode(bytes: ByteArray): String {
        // NO_WRAP leaves no line breaks in the output, so each key is a single-line string.
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    private fun generatePreKeys(startId: Int, count: Int): List<PreKeyRecord> {
        // until excludes the end, so startId 1 and count 100 give ids 1 to 100.
        return (startId until startId + count).map { id ->
            PreKeyRecord(id, ECKeyPair.generate())
        }
    }

    private fun generateSignedPreKey(
        identityKeyPair: IdentityKeyPair,
        signedPreKeyId: Int
    ): SignedPreKeyRecord {
        val keyPair = ECKeyPair.generate()
        // The identity private key signs the serialized prekey public key, so peers can check it
        // against the published identity key.
        val signature = identityKeyPair.privateKey.calculateSignature(
            keyPair.publicKey.serialize()
        )

        return SignedPreKeyRecord(
            signedPreKeyId,
            System.currentTimeMillis(),
            keyPair,
            signature
        )
    }

    private fun generateKyberPreKey(
        identityKeyPair: IdentityKeyPair,
        kyberPreKeyId: Int
    ): KyberPreKeyRecord {
        // Every Kyber prekey uses the KYBER_1024 key type and is signed by the identity key, as
        // the signed prekey is.
        val keyPair = KEMKeyPair.generate(org.signal.libsignal.protocol.kem.KEMKeyType.KYBER_1024)
        val signature = identityKeyPair.privateKey.calculateSignature(keyPair.publicKey.serialize())

        return KyberPreKeyRecord(
            kyberPreKeyId,
            System.currentTimeMillis(),
            keyPair,
            signature
        )
    }
}
