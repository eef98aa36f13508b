package com.melletia.app.crypto.signal

import android.util.Base64
import android.util.Log
import com.melletia.app.data.local.SecurePreferences
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import org.signal.libsignal.protocol.DuplicateMessageException
import org.signal.libsignal.protocol.InvalidMessageException
import org.signal.libsignal.protocol.LegacyMessageException
import org.signal.libsignal.protocol.NoSessionException
import org.signal.libsignal.protocol.SignalProtocolAddress
import org.signal.libsignal.protocol.groups.GroupCipher
import org.signal.libsignal.protocol.groups.GroupSessionBuilder
import org.signal.libsignal.protocol.message.SenderKeyDistributionMessage

@Singleton
class GroupSignalHelper @Inject constructor(
    private val keyStore: SignalKeyStore,
    private val securePreferences: SecurePreferences
) {

    companion object {
        private const val TAG = "GroupSignalHelper"
    }

    /**
     * distributionId is a deterministic UUID derived from the groupId bytes.
     */
    private fun distributionIdFor(groupId: String): UUID =
        UUID.nameUUIDFromBytes(groupId.toByteArray(Charsets.UTF_8))

    /**
     * Builds a SenderKeyDistributionMessage for the local user and returns the
     * serialized message as Base64.
     */
    fun createDistributionPayload(groupId: String): String {
        val senderAddress = localSenderAddress()
        val builder = GroupSessionBuilder(keyStore)
        // Stores a local sender key for (user id, distributionId) in keyStore. Peers need the
        // returned message before they can decrypt this sender's messages.
        val outbound = builder.create(senderAddress, distributionIdFor(groupId))
        return Base64.encodeToString(outbound.serialize(), Base64.NO_WRAP)
    }

    /**
     * Creates the local sender key distribution for a group.
     * Same return shape as [createDistributionPayload] — Base64 of a serialized
     * SenderKeyDistributionMessage.
     */
    fun rotateLocalSenderKey(groupId: String): String {
        val senderAddress = localSenderAddress()
        val builder = GroupSessionBuilder(keyStore)
        // create reuses a stored sender key, so the old one is dropped first; the new key keeps
        // the same distributionId.
        keyStore.removeSenderKey(senderAddress, distributionIdFor(groupId))
        val outbound = builder.create(senderAddress, distributionIdFor(groupId))
        return Base64.encodeToString(outbound.serialize(), Base64.NO_WRAP)
    }

    /**
     * Ingests a peer's sender key distribution. An unparsable distribution
     * message is logged and ignored.
     */
    fun processIncomingDistribution(groupId: String, senderUserId: String, payloadBase64: String) {
        val senderAddress = remoteSenderAddress(senderUserId)
        // A malformed Base64 string throws IllegalArgumentException here, outside the try below.
        val bytes = Base64.decode(payloadBase64, Base64.NO_WRAP)
        val distribution = try {
            SenderKeyDistributionMessage(bytes)
        } catch (t: Throwable) {
            Log.w(TAG, "Distribution message invalida para $groupId/$senderUserId", t)
            return
        }
        // groupId is used only in the log line above. The key is filed under the distributionId
        // carried inside the message.
        GroupSessionBuilder(keyStore).process(senderAddress, distribution)
    }

    /**
     * Encrypts plaintext for the group using the local sender key. The
     * returned message is serialized as Base64.
     */
    @Throws(NoSessionException::class)
    fun encrypt(groupId: String, plaintext: String): String {
        val cipher = GroupCipher(
            keyStore,
            localSenderAddress()
        )
        // Throws NoSessionException if no local sender key exists yet for this group's
        // distributionId.
        val message = cipher.encrypt(
            distributionIdFor(groupId),
            plaintext.toByteArray(Charsets.UTF_8)
        )
        return Base64.encodeToString(message.serialize(), Base64.NO_WRAP)
    }

    /**
     * Decrypts a Base64-encoded SenderKeyMessage from a peer in the group.
     */
    @Throws(
        DuplicateMessageException::class,
        InvalidMessageException::class,
        LegacyMessageException::class,
        NoSessionException::class
    )
    fun decrypt(groupId: String, senderUserId: String, ciphertextBase64: String): String {
        val cipher = GroupCipher(
            keyStore,
            remoteSenderAddress(senderUserId)
        )
        // The distributionId is read from the message itself, so groupId plays no part in
        // decryption. Decrypting the same message twice throws DuplicateMessageException.
        val plaintextBytes = cipher.decrypt(
            Base64.decode(ciphertextBase64, Base64.NO_WRAP)
        )
        return String(plaintextBytes, Charsets.UTF_8)
    }

    private fun localSenderAddress(): SignalProtocolAddress {
        // Throws IllegalStateException when no user id is stored.
        val me = securePreferences.userId
            ?: error("SecurePreferences.userId nao inicializado — sessao invalida")
        // Device id is fixed at 1 here and for remote senders, so sender keys are keyed by user id
        // alone.
        return SignalProtocolAddress(me, 1)
    }

    private fun remoteSenderAddress(senderUserId: String): SignalProtocolAddress =
        SignalProtocolAddress(senderUserId, 1)
}
