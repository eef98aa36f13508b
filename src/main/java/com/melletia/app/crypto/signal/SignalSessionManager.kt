package com.melletia.app.crypto.signal

import android.util.Base64
import android.util.Log
import com.melletia.app.group.GroupApi
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.signal.libsignal.protocol.IdentityKey
import org.signal.libsignal.protocol.SessionBuilder
import org.signal.libsignal.protocol.SessionCipher
import org.signal.libsignal.protocol.SignalProtocolAddress
import org.signal.libsignal.protocol.ecc.ECPublicKey
import org.signal.libsignal.protocol.kem.KEMKeyPair
import org.signal.libsignal.protocol.kem.KEMKeyType
import org.signal.libsignal.protocol.kem.KEMPublicKey
import org.signal.libsignal.protocol.message.CiphertextMessage
import org.signal.libsignal.protocol.message.PreKeySignalMessage
import org.signal.libsignal.protocol.message.SignalMessage
import org.signal.libsignal.protocol.state.PreKeyBundle

/**
 * Coordena o ciclo de vida de sessões Signal 1-a-1 e de chaves
 * de grupo (sender-keys).
 *
 * **Transporte.** `encrypt` envolve o output do
 * [SessionCipher] num [SignalEnvelope] serializado em JSON, base64
 * para o campo `body`. `decrypt` espera o mesmo formato.
 *
 * **Sessões e prekeys.** Quando não há sessão local, [ensureSession]
 * busca o bundle de prekeys no servidor e processa-o.
 */
@Singleton
class SignalSessionManager @Inject constructor(
    private val keyStore: SignalKeyStore,
    private val signalApi: SignalApi,
    private val gson: Gson,
    private val groupHelper: GroupSignalHelper,
    private val groupAesGcmHelper: GroupAesGcmHelper,
    private val groupApi: GroupApi,
) {

    private val sessionMutex = Mutex()

    // Cache in-memory das chaves de grupo (groupId → (senderKey, senderKeyId)).
    // Populado na primeira chamada a encryptGroup/decryptGroup para o grupo;
    // as chamadas seguintes não fazem round-trip.
    private val groupKeyCache = ConcurrentHashMap<String, Pair<String, Int>>()

    // ─────────────────────────────────────────────────────────────────
    // 1-a-1 sessions
    // ─────────────────────────────────────────────────────────────────

    /** Garante que uma sessão Signal existe entre o dispositivo local e
     * `remoteUserId`. Idempotente. Se não existir, busca o prekey bundle
     * no servidor e processa-o. */
    suspend fun ensureSession(remoteUserId: String) {
        sessionMutex.withLock {
            val address = addressOf(remoteUserId)
            if (keyStore.containsSession(address)) return

            Log.i(TAG, "A iniciar sessão Signal com $remoteUserId")
            val bundle = signalApi.getPreKeyBundle(remoteUserId)
            val identityKey = IdentityKey(decode(bundle.identityKey), 0)
            val onetimePreKey = bundle.preKey?.let {
                ECPublicKey(decode(it.publicKey), 0)
            }
            val signedPreKey = ECPublicKey(decode(bundle.signedPreKey.publicKey), 0)
            val kyberPreKey = decodeKyberPreKeyPublic(bundle)
            val kyberPreKeySignature = bundle.kyberPreKeySignature?.let { decode(it) }
                ?: ByteArray(0)

            val processedBundle = PreKeyBundle(
                bundle.registrationId,
                bundle.deviceId,
                bundle.preKey?.keyId ?: 0,
                onetimePreKey,
                bundle.signedPreKey.keyId,
                signedPreKey,
                decode(bundle.signedPreKey.signature),
                identityKey,
                bundle.kyberPreKeyId ?: 0,
                kyberPreKey,
                kyberPreKeySignature,
            )

            val builder = SessionBuilder(
                keyStore, keyStore, keyStore, keyStore, address,
            )
            synchronized(this) { builder.process(processedBundle) }
        }
    }

    /** Apaga as sessões locais com `remoteUserId`; a próxima mensagem cria uma nova. */
    fun resetSession(remoteUserId: String) {
        keyStore.deleteAllSessions(remoteUserId)
    }

    /**
     * Cifra `plaintext` para `remoteUserId`. Devolve uma string JSON
     * que envelopa o output do [SessionCipher] (tipo + corpo base64).
     */
    @Synchronized
    fun encrypt(remoteUserId: String, plaintext: String): String {
        val cipher = SessionCipher(
            keyStore, keyStore, keyStore, keyStore, keyStore, addressOf(remoteUserId),
        )
        val ciphertext = cipher.encrypt(plaintext.toByteArray(Charsets.UTF_8))
        val envelope = SignalEnvelope(ciphertext.type, encode(ciphertext.serialize()))
        return gson.toJson(envelope)
    }

    /**
     * Decifra uma string JSON produzida por [encrypt] do outro lado.
     * Não chama `ensureSession` — a sessão tem de existir já.
     * A message reaches here from the socket and from the REST load, possibly at once; its keys are
     * single-use, so a second decrypt of the same envelope answers from [decrypted].
     */
    @Synchronized
    fun decrypt(remoteUserId: String, envelopeJson: String): String {
        decrypted[envelopeJson]?.let { return it }
        val envelope = try {
            gson.fromJson(envelopeJson, SignalEnvelope::class.java) ?: error("envelope nulo")
        } catch (ex: JsonSyntaxException) {
            throw IllegalArgumentException("envelope inválido: ${ex.message}", ex)
        }

        val cipher = SessionCipher(
            keyStore, keyStore, keyStore, keyStore, keyStore, addressOf(remoteUserId),
        )
        val body = decode(envelope.body)
        val plaintext = when (envelope.type) {
            CiphertextMessage.PREKEY_TYPE ->
                cipher.decrypt(PreKeySignalMessage(body))
            CiphertextMessage.WHISPER_TYPE ->
                cipher.decrypt(SignalMessage(body))
            else -> error("tipo de envelope não suportado: ${envelope.type}")
        }
        return String(plaintext, Charsets.UTF_8).also { decrypted[envelopeJson] = it }
    }

    private val decrypted = object : LinkedHashMap<String, String>() {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, String>?) = size > 64
    }

    /**
     * Heurística para decidir se um ciphertext recebido é um envelope
     * Signal: um objeto JSON com `type` e `body`.
     */
    fun looksLikeEnvelope(raw: String): Boolean {
        val trimmed = raw.trimStart()
        return trimmed.startsWith("{") &&
            trimmed.contains("\"type\"") &&
            trimmed.contains("\"body\"")
    }

    // ─────────────────────────────────────────────────────────────────
    // Group sender-key operations
    // ─────────────────────────────────────────────────────────────────

    /**
     * Garante que existe uma sender-key gerada localmente para [groupId].
     * Retorna o payload de distribuição pronto a entregar aos
     * restantes membros.
     */
    suspend fun ensureGroupSenderKey(groupId: String): String {
        return sessionMutex.withLock {
            groupHelper.createDistributionPayload(groupId)
        }
    }

    /**
     * Rotaciona a sender-key local do grupo. Retorna o novo
     * payload de distribuição.
     */
    suspend fun rotateGroupKey(groupId: String): String {
        return sessionMutex.withLock {
            Log.i(TAG, "A rodar sender-key Signal para grupo $groupId")
            groupHelper.rotateLocalSenderKey(groupId)
        }
    }

    /**
     * Processa uma distribuição de sender-key recebida de outro membro
     * do grupo.
     */
    suspend fun processGroupDistribution(
        groupId: String,
        senderUserId: String,
        payloadBase64: String,
    ) {
        sessionMutex.withLock {
            groupHelper.processIncomingDistribution(groupId, senderUserId, payloadBase64)
        }
    }

    /**
     * Cifra uma mensagem de grupo com a chave de grupo obtida via
     * [fetchGroupKey], incluindo o id da chave.
     */
    suspend fun encryptGroup(groupId: String, plaintext: String): String {
        val (senderKeyBase64, senderKeyId) = fetchGroupKey(groupId)
        return groupAesGcmHelper.encrypt(senderKeyBase64, plaintext, senderKeyId)
    }

    /**
     * Decifra uma mensagem de grupo com a chave de grupo obtida via
     * [fetchGroupKey].
     */
    suspend fun decryptGroup(
        groupId: String,
        senderUserId: String,
        ciphertextJson: String,
    ): String {
        val (senderKeyBase64, _) = fetchGroupKey(groupId)
        return groupAesGcmHelper.decrypt(senderKeyBase64, ciphertextJson)
    }

    /** Invalida a chave em cache. */
    fun invalidateGroupKey(groupId: String) {
        groupKeyCache.remove(groupId)
    }

    /**
     * Busca a sender-key activa do grupo ao servidor. Resultado é
     * cacheado em memória para evitar round-trips por mensagem.
     */
    private suspend fun fetchGroupKey(groupId: String): Pair<String, Int> {
        groupKeyCache[groupId]?.let { return it }
        val response = groupApi.getSenderKey(groupId)
        val body = response.body()
            ?: error("GET /groups/$groupId/sender-key: corpo vazio")
        val pair = body.senderKey to body.senderKeyId.toInt()
        groupKeyCache[groupId] = pair
        return pair
    }

    // ─────────────────────────────────────────────────────────────────
    // Helpers
    // ─────────────────────────────────────────────────────────────────

    // Device id fixo 1.
    private fun addressOf(remoteUserId: String): SignalProtocolAddress =
        SignalProtocolAddress(remoteUserId, 1)

    /** Se o bundle não traz pré-chave Kyber, gera um keypair
     * descartável para satisfazer a interface do [PreKeyBundle]. */
    private fun decodeKyberPreKeyPublic(bundle: PreKeyBundleResponse): KEMPublicKey {
        val raw = bundle.kyberPreKeyPublic
        if (raw != null) {
            return KEMPublicKey(decode(raw), 0)
        }
        return KEMKeyPair.generate(KEMKeyType.KYBER_1024).publicKey
    }

    private fun encode(bytes: ByteArray): String =
        Base64.encodeToString(bytes, Base64.NO_WRAP)

    private fun decode(value: String): ByteArray =
        Base64.decode(value, Base64.NO_WRAP)

    companion object {
        private const val TAG = "SignalSessionManager"
    }
}
