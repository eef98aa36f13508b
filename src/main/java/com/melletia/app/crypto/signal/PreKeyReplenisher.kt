package com.melletia.app.crypto.signal

import android.util.Base64
import android.util.Log
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.signal.libsignal.protocol.ecc.ECKeyPair
import org.signal.libsignal.protocol.kem.KEMKeyPair
import org.signal.libsignal.protocol.kem.KEMKeyType
import org.signal.libsignal.protocol.state.KyberPreKeyRecord
import org.signal.libsignal.protocol.state.PreKeyRecord

/**
 * Singleton scope makes the one mutex below serialize every caller in the process.
 */
@Singleton
class PreKeyReplenisher @Inject constructor(
    private val keyStore: SignalKeyStore,
    private val signalApi: SignalApi
) {
    companion object {
        private const val TAG = "PreKeyReplenisher"
        // Limiar abaixo do qual consideramos que tamos em baixa de pre-keys EC.
        const val LOW_WATER_MARK = 20
        // Quantidade de pre-keys EC a repor de cada vez.
        const val REPLENISH_BATCH_SIZE = 100
        // Número de pre-keys Kyber a gerar/publicar de cada vez.
        const val REPLENISH_BATCH_KYBER = 30
        // Limiar Kyber abaixo do qual repomos as pre-keys Kyber.
        const val LOW_WATER_MARK_KYBER = 10
        // Numero de ids verificados acima do maior id EC ocupado ao procurar o proximo id livre.
        private const val MAX_SCAN_RANGE = 10_000
    }

    /**
     * Held across the suspending upload, so a second caller waits and then re-reads counts that
     * include the keys just stored.
     */
    private val mutex = Mutex()

    /**
     * Verifica o stock de pre-keys EC e Kyber e repoe se abaixo do limiar.
     * Mutex previne replenish concorrente.
     *
     * @return true se o batch foi publicado, false se nao havia identidade
     * local, signed pre-key local, ou se ja existiam keys suficientes; uma falha
     * ao publicar e lancada.
     */
    suspend fun maybeReplenish(): Boolean = mutex.withLock {
        // Kyber keys are signed with the identity key, so nothing can be generated without one.
        if (!keyStore.hasLocalIdentity()) {
            Log.d(TAG, "Sem identidade local — replenish ignorado")
            return false
        }

        val current = keyStore.countPreKeys()
        val currentKyber = keyStore.countKyberPreKeys()
        // Runs when either stock is low. Once it runs, a full EC batch is always made, even if
        // only Kyber was low.
        if (current >= LOW_WATER_MARK && currentKyber >= LOW_WATER_MARK_KYBER) {
            Log.d(TAG, "Stock OK (pre-keys=$current, kyber=$currentKyber) — sem replenish")
            return false
        }
        Log.i(TAG, "Stock abaixo do limite (pre-keys=$current, kyber=$currentKyber) — a repor")

        // 1) Gerar e guardar novas pre-keys EC localmente.
        val startEcId = nextPreKeyStartId()
        // Keys are stored before upload. If the upload fails or is aborted, they stay stored but
        // unpublished.
        val newEcRecords = generatePreKeys(startEcId, REPLENISH_BATCH_SIZE)
        for (record in newEcRecords) {
            keyStore.storePreKey(record.id, record)
        }

        // 2) Gerar e guardar novas pre-keys Kyber (apenas se abaixo do limiar).
        val identityKeyPair = keyStore.getIdentityKeyPair()
        val kyberRecords: List<KyberPreKeyRecord> = if (currentKyber >= LOW_WATER_MARK_KYBER) {
            emptyList()
        } else {
            val kyberStartId = proximoKyberId()
            (0 until REPLENISH_BATCH_KYBER).map { i ->
                val keyPair = KEMKeyPair.generate(KEMKeyType.KYBER_1024)
                // Signature covers the serialized Kyber public key, made with the identity private
                // key.
                val signature = identityKeyPair.privateKey.calculateSignature(keyPair.publicKey.serialize())
                val record = KyberPreKeyRecord(
                    kyberStartId + i,
                    System.currentTimeMillis(),
                    keyPair,
                    signature
                )
                keyStore.storeKyberPreKey(record.id, record)
                record
            }
        }

        // 3) Publicar tudo para a API REST.
        val registrationId = keyStore.getLocalRegistrationId()
        // Checked only after keys are stored, so returning false here leaves the new batch stored
        // locally.
        val signedKey = keyStore.loadSignedPreKeys().firstOrNull()
        if (signedKey == null) {
            Log.w(TAG, "Sem signed pre-key local — replenish abortado")
            return false
        }

        // Kyber list is sent as null, not as an empty list, when no Kyber keys were made.
        val request = UploadKeysRequest(
            registrationId = registrationId,
            identityKey = encode(identityKeyPair.publicKey.serialize()),
            signedPreKey = SignedPreKeyDto(
                keyId = signedKey.id,
                publicKey = encode(signedKey.keyPair.publicKey.serialize()),
                signature = encode(signedKey.signature),
                timestamp = signedKey.timestamp
            ),
            oneTimePreKeys = newEcRecords.map { record ->
                PreKeyDto(keyId = record.id, publicKey = encode(record.keyPair.publicKey.serialize()))
            },
            kyberPreKeys = if (kyberRecords.isEmpty()) null else kyberRecords.map { record ->
                KyberPreKeyDto(
                    keyId = record.id,
                    publicKey = encode(record.keyPair.publicKey.serialize()),
                    signature = encode(record.signature)
                )
            }
        )

        val result = runCatching { signalApi.uploadKeys(request) }
        if (result.isSuccess) {
            Log.i(TAG, "Replenish OK — publicadas ${newEcRecords.size} pre-keys " +
                    "(id=$startEcId..${startEcId + newEcRecords.size - 1})")
        }
        result.onFailure { e ->
            Log.e(TAG, "Falha ao publicar batch de replenish", e)
            // An unpublished batch must not count as stock: it is dropped, and the error reaches
            // the caller (the worker retries), so the next run makes and publishes a new one.
            newEcRecords.forEach { keyStore.removePreKey(it.id) }
            kyberRecords.forEach { keyStore.removeKyberPreKey(it.id) }
            throw e
        }
        return true
    }

    /**
     * Calcula o próximo id Kyber disponível (max atual + 1).
     */
    private fun proximoKyberId(): Int {
        // For example, stored ids 1..30 give 31. An empty store gives 1.
        return (keyStore.loadKyberPreKeys().maxOfOrNull { it.id } ?: 0) + 1
    }

    /**
     * Devolve o id seguinte ao maior id EC ocupado a partir de 101, procurando ate
     * MAX_SCAN_RANGE ids acima do maior encontrado, ou 101 se nenhum estiver ocupado.
     */
    private fun nextPreKeyStartId(): Int {
        // Ids from 101 are scanned until MAX_SCAN_RANGE ids past the highest found. Ids at or
        // below 100 are never seen.
        var maxId = 100
        var id = maxId + 1
        while (id <= maxId + MAX_SCAN_RANGE) {
            if (keyStore.containsPreKey(id)) {
                maxId = id
            }
            id++
        }
        // For example, if ids 101..220 are stored, the next batch starts at 221.
        return maxOf(maxId + 1, 101)
    }

    /**
     * NO_WRAP keeps line breaks out of the JSON string values.
     */
    private fun encode(bytes: ByteArray): String =
        Base64.encodeToString(bytes, Base64.NO_WRAP)

    /**
     * Ids run from startId to startId+count-1, so 101 and 100 give ids 101..200.
     */
    private fun generatePreKeys(startId: Int, count: Int): List<PreKeyRecord> {
        return (startId until startId + count).map { id ->
            PreKeyRecord(id, ECKeyPair.generate())
        }
    }
}
