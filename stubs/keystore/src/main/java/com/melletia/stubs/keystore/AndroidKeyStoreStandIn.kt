/*
 * Stand-in for the Android Keystore, a device feature a host JVM does not have. It sits on the test
 * class path only and installs itself, through Robolectric's TestEnvironmentLifecyclePlugin (see
 * META-INF/services), before each test's Application is created.
 */
package com.melletia.stubs.keystore

import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Stand-in for the Android Keystore, which a host JVM does not have: an "AndroidKeyStore" JCA
 * provider whose KeyGenerator("AES") makes real AES keys and whose KeyStore hands them back by
 * alias. Keys live in memory, unprotected, until the next [install] (each test's start). It covers what
 * androidx.security-crypto calls (MasterKey, EncryptedSharedPreferences through Tink), so
 * SecurePreferences and the Signal key store run under Robolectric.
 */
object AndroidKeyStoreStandIn {
    private const val NAME = "AndroidKeyStore"

    /** Replaces any earlier copy (each Robolectric sandbox loads its own) with an empty one. */
    fun install() {
        Security.removeProvider(NAME)
        Security.addProvider(StandInProvider())
    }

    /** Robolectric runs this before it creates the Application of each test. */
    class Installer : TestEnvironmentLifecyclePlugin {
        override fun onSetupApplicationState() = install()
    }

    private class StandInProvider : Provider(NAME, "1.0", "Android Keystore stand-in") {
        val store: MutableMap<String, SecretKey> = Collections.synchronizedMap(LinkedHashMap())

        init {
            putService(object : Service(this, "KeyStore", NAME, KeyStoreSpi::class.java.name, null, null) {
                override fun newInstance(constructorParameter: Any?): Any = StandInKeyStore(store)
            })
            putService(object : Service(this, "KeyGenerator", "AES", KeyGeneratorSpi::class.java.name, null, null) {
                override fun newInstance(constructorParameter: Any?): Any = StandInKeyGenerator(store)
            })
        }
    }

    /** Reads alias and size from the KeyGenParameterSpec it is given, then stores the new key. */
    private class StandInKeyGenerator(private val keys: MutableMap<String, SecretKey>) : KeyGeneratorSpi() {
        private var alias: String? = null
        private var size = 256

        override fun engineInit(random: SecureRandom?) = Unit
        override fun engineInit(keysize: Int, random: SecureRandom?) { size = keysize }
        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            alias = params.javaClass.getMethod("getKeystoreAlias").invoke(params) as String
            size = (params.javaClass.getMethod("getKeySize").invoke(params) as Int).takeIf { it > 0 } ?: size
        }

        override fun engineGenerateKey(): SecretKey {
            val key = KeyGenerator.getInstance("AES", "SunJCE").apply { init(size) }.generateKey()
            alias?.let { keys[it] = key }
            return key
        }
    }

    private class StandInKeyStore(private val keys: MutableMap<String, SecretKey>) : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
        override fun engineSize() = keys.size
        override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            keys[alias] = key as SecretKey
        }
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCreationDate(alias: String): Date? = null
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) = throw UnsupportedOperationException()
    }
}
