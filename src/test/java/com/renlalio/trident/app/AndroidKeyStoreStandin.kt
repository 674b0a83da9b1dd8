/*
 * Registers a JCA provider under the name "AndroidKeyStore". Its key store and its AES key
 * generator share one process-wide map of secret keys by alias. A key spec passed to
 * Generator.engineInit supplies the alias and size, and engineGenerateKey makes the key with the
 * JDK's own AES generator and files it under that alias, where Store then finds it. Nothing is
 * written anywhere, so keys last as long as the JVM and are seen by every provider instance and
 * test class in it.
 */
package com.renlalio.trident.app

import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

/**
 * Stand-in for the phone's key store, the JCA provider "AndroidKeyStore", which Robolectric doesn't have: it makes
 * AES keys under the alias of the key spec it is given (as the security library's master key and Tink's master key
 * ask for them) and keeps them in memory for the process; the JDK's ciphers use them. Android's key spec is read by
 * reflection, since test classes of one JVM load the Android classes each in their own class loader.
 */
class AndroidKeyStoreStandin : Provider("AndroidKeyStore", "1.0", "in-memory stand-in for the phone's key store") {
    /**
     * The JCA creates the SPIs from these class names, so each must stay a public class with a
     * no-argument constructor.
     */
    init {
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyGenerator.AES", Generator::class.java.name)
    }

    companion object {
        private val keys = ConcurrentHashMap<String, SecretKey>()
    }

    class Store : KeyStoreSpi() {
        /**
         * Loading and storing do nothing and passwords are ignored; the shared map is the whole
         * state.
         */
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
        override fun engineStore(stream: OutputStream?, password: CharArray?) {}
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
        override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        /**
         * Enumerates a copy of the aliases taken now, so later insertions or deletions don't show
         * in it.
         */
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
        override fun engineSize() = keys.size
        override fun engineGetCreationDate(alias: String): Date? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineIsCertificateEntry(alias: String) = false
        /**
         * Only secret keys are kept; any other key type fails the cast.
         */
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            keys[alias] = key as SecretKey
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
    }

    class Generator : KeyGeneratorSpi() {
        private var alias = ""
        /**
         * 256 bits unless the spec names a positive key size.
         */
        private var size = 256

        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            // Alias and key size are read by reflection: the spec's class may come from another
            // class loader, so a cast to Android's type would fail.
            alias = params.javaClass.getMethod("getKeystoreAlias").invoke(params) as String
            (params.javaClass.getMethod("getKeySize").invoke(params) as Int).let { if (it > 0) size = it }
        }

        override fun engineInit(random: SecureRandom?) = throw UnsupportedOperationException("a key spec names the alias")
        override fun engineInit(keysize: Int, random: SecureRandom?) = throw UnsupportedOperationException("a key spec names the alias")

        /**
         * Naming SunJCE keeps the lookup from resolving to this provider's own AES generator; the
         * new key replaces any earlier one under the same alias.
         */
        override fun engineGenerateKey(): SecretKey =
            KeyGenerator.getInstance("AES", "SunJCE").apply { init(size) }.generateKey().also { keys[alias] = it }
    }
}
