/*
 * Gives tests one local HTTPS server per JVM. baseUrl either reuses the address another test class
 * already recorded in a system property, or it starts a server and records its address and trust
 * store there, so the app's default TLS trusts it. request and the state readers talk to that
 * server over the JDK's own TLS. UsesStandinServer forces this before a test class's tests run.
 */
package com.renlalio.trident.app

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import standin.server.LocalServer
import java.io.File
import java.net.URL
import java.security.KeyStore
import java.security.Security
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import java.nio.file.Files
import org.junit.BeforeClass

/**
 * The server stand-in the app talks to: the app keeps the address it reads first in the JVM, so a
 * server some test class already started (and left running) is the one; else one starts here.
 */
object StandinServer {
    val baseUrl: String by lazy {
        // Robolectric's Conscrypt provider, which an earlier test class may have left installed, has no EC
        // parameters that the JDK's TLS server and trust store can use.
        Security.removeProvider("Conscrypt")
        // Port 0 takes any free port, and the server's files go to a fresh temporary directory.
        System.getProperty("labeling.server.url") ?: LocalServer.start(0, Files.createTempDirectory("server").toFile()).let {
            System.setProperty("javax.net.ssl.trustStore", it.trustStore().path)
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
            // Recorded in the JVM-wide properties, where later readers, other test classes
            // included, find this same server.
            System.setProperty("labeling.server.url", it.baseUrl())
            it.baseUrl()
        }
    }

    /** What the server holds (its admin/state page). */
    fun state(): JsonObject = JsonParser.parseString(request("admin/state", null)).asJsonObject

    /** The account the server keeps under [email], if any. */
    fun account(email: String): JsonObject? = state()["accounts"].asJsonObject["accounts"].asJsonArray
        .map { it.asJsonObject }.singleOrNull { it["Email"].asString == email }

    /** A GET (or a POST of the body) to the server, over the JDK's own TLS with the server's trust store. */
    fun request(path: String, body: String?): String {
        // Builds a trust store from the file that baseUrl's start recorded, loaded with the
        // recorded password, anew on every request.
        val trust = KeyStore.getInstance("PKCS12").apply {
            File(System.getProperty("javax.net.ssl.trustStore")).inputStream().use { load(it, "changeit".toCharArray()) }
        }
        // SunJSSE is named so the connection uses the JDK's TLS whatever other providers are
        // installed.
        val tls = SSLContext.getInstance("TLS", "SunJSSE").apply {
            init(null, TrustManagerFactory.getInstance("PKIX", "SunJSSE").apply { init(trust) }.trustManagers, null)
        }
        val connection = URL(baseUrl + path).openConnection() as HttpsURLConnection
        connection.sslSocketFactory = tls.socketFactory
        // With a body the request becomes a POST carrying that body; without one it stays a GET.
        if (body != null) {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        // Returns the whole response body as text; an error status makes this read throw.
        return connection.inputStream.reader().readText()
    }
}

/** A test class whose application talks to the server stand-in: the server runs before the application reads its address. */
abstract class UsesStandinServer {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Evaluating the lazy property starts or finds the server once, before any test of the
            // class.
            StandinServer.baseUrl
        }
    }
}
