/*
 * Gives a test account its own Signal protocol device, whose state lives only in memory.
 * Construction generates an identity, a signed prekey, a Kyber prekey and one one-time prekey,
 * keeps them in an InMemorySignalProtocolStore, and uploads their public halves under the
 * account's token. encrypt builds a session from the recipient's server bundle the first time it
 * targets a user, then returns a JSON envelope of message type and base64 body; decrypt parses
 * that envelope back against the same store. Sessions therefore last only as long as one
 * SignalPeer instance, and every remote address uses device id 1.
 */
package com.melletia.app.chat

import com.google.gson.Gson
import com.melletia.app.testing.Account
import com.melletia.app.testing.api
import java.util.Base64
import org.signal.libsignal.protocol.IdentityKey
import org.signal.libsignal.protocol.IdentityKeyPair
import org.signal.libsignal.protocol.SessionBuilder
import org.signal.libsignal.protocol.SessionCipher
import org.signal.libsignal.protocol.SignalProtocolAddress
import org.signal.libsignal.protocol.ecc.ECKeyPair
import org.signal.libsignal.protocol.ecc.ECPublicKey
import org.signal.libsignal.protocol.kem.KEMKeyPair
import org.signal.libsignal.protocol.kem.KEMKeyType
import org.signal.libsignal.protocol.kem.KEMPublicKey
import org.signal.libsignal.protocol.message.CiphertextMessage
import org.signal.libsignal.protocol.message.PreKeySignalMessage
import org.signal.libsignal.protocol.message.SignalMessage
import org.signal.libsignal.protocol.state.KyberPreKeyRecord
import org.signal.libsignal.protocol.state.PreKeyBundle
import org.signal.libsignal.protocol.state.PreKeyRecord
import org.signal.libsignal.protocol.state.SignedPreKeyRecord
import org.signal.libsignal.protocol.state.impl.InMemorySignalProtocolStore

/** The other party's Signal device: publishes its keys on the stand-in server, encrypts to and decrypts from the app. */
class SignalPeer(private val account: Account) {
    private val identity = IdentityKeyPair.generate()
    /**
     * 4242 is the local registration id and must equal the registrationId uploaded below.
     */
    private val store = InMemorySignalProtocolStore(identity, 4242)
    private val gson = Gson()
    private fun b64(bytes: ByteArray) = Base64.getEncoder().encodeToString(bytes)
    /**
     * Throws ClassCastException if the value is not a String, and IllegalArgumentException if it
     * is not valid base64.
     */
    private fun bytes(value: Any?) = Base64.getDecoder().decode(value as String)
    /**
     * Device id is fixed at 1 for every user, matching the 1 passed as the device in the
     * PreKeyBundle.
     */
    private fun address(userId: String) = SignalProtocolAddress(userId, 1)

    init {
        // Signed prekey id 1 with timestamp 0; the identity's private key signs the serialized
        // public key, which is what bundle processing verifies.
        val signed = ECKeyPair.generate().let { SignedPreKeyRecord(1, 0, it, identity.privateKey.calculateSignature(it.publicKey.serialize())) }
        // The Kyber-1024 prekey is signed the same way and is also stored under id 1.
        val kyber = KEMKeyPair.generate(KEMKeyType.KYBER_1024).let { KyberPreKeyRecord(1, 0, it, identity.privateKey.calculateSignature(it.publicKey.serialize())) }
        val pre = PreKeyRecord(1, ECKeyPair.generate())
        store.storeSignedPreKey(1, signed)
        store.storeKyberPreKey(1, kyber)
        store.storePreKey(1, pre)
        // Each uploaded keyId is 1, matching the ids the store holds, so an incoming prekey
        // message that names those ids finds the private keys here.
        api("POST", "signal/upload-keys", mapOf(
            "registrationId" to 4242, "identityKey" to b64(identity.publicKey.serialize()),
            "signedPreKey" to mapOf("keyId" to 1, "publicKey" to b64(signed.keyPair.publicKey.serialize()), "signature" to b64(signed.signature), "timestamp" to 0),
            "oneTimePreKeys" to listOf(mapOf("keyId" to 1, "publicKey" to b64(pre.keyPair.publicKey.serialize()))),
            "kyberPreKeys" to listOf(mapOf("keyId" to 1, "publicKey" to b64(kyber.keyPair.publicKey.serialize()), "signature" to b64(kyber.signature))),
        ), account.token)
    }

    /** The envelope the app reads ({type, body}), for [userId]'s device; a session starts from its bundle on the server. */
    fun encrypt(userId: String, text: String): String {
        // Only the first message to a user fetches a bundle; after that the stored session is
        // reused.
        if (!store.containsSession(address(userId))) {
            // Numbers in the parsed response arrive as Double, as the casts require, hence each
            // .toInt().
            val b = api("GET", "signal/prekey-bundle/$userId", token = account.token)
            val signed = b["signedPreKey"] as Map<*, *>
            val pre = b["preKey"] as Map<*, *>
            SessionBuilder(store, address(userId)).process(PreKeyBundle(
                (b["registrationId"] as Double).toInt(), 1, (pre["keyId"] as Double).toInt(), ECPublicKey(bytes(pre["publicKey"])),
                (signed["keyId"] as Double).toInt(), ECPublicKey(bytes(signed["publicKey"])), bytes(signed["signature"]),
                IdentityKey(bytes(b["identityKey"])), (b["kyberPreKeyId"] as Double).toInt(), KEMPublicKey(bytes(b["kyberPreKeyPublic"])), bytes(b["kyberPreKeySignature"]),
            ))
        }
        // The first message of a new session comes out as a prekey message and later ones as plain
        // Signal messages; message.type records which.
        val message = SessionCipher(store, address(userId)).encrypt(text.toByteArray())
        return gson.toJson(mapOf("type" to message.type, "body" to b64(message.serialize())))
    }

    fun decrypt(userId: String, envelope: String): String {
        // Gson parses the envelope into a Map whose numbers are Doubles, so "type" is cast to
        // Double before comparison.
        val e = gson.fromJson(envelope, Map::class.java)
        val cipher = SessionCipher(store, address(userId))
        val body = bytes(e["body"])
        // PREKEY_TYPE means the app's first message on a new session, which builds the session in
        // the store; any other type needs a session that already exists.
        return String(if ((e["type"] as Double).toInt() == CiphertextMessage.PREKEY_TYPE) cipher.decrypt(PreKeySignalMessage(body)) else cipher.decrypt(SignalMessage(body)))
    }
}
