package app.network

import com.renlalio.trident.app.frameworks.utils.Logger
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs the TLS version and cipher suite of each connection while logging is enabled.
 */
class SslHandshakeInterceptor(private val tag: String, loggingEnabled: Boolean) : Interceptor {

    init {
        setLoggingEnabled(loggingEnabled)
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (isLoggingEnabled) {
            response.handshake?.let { Logger.debug(tag, "TLS ${it.tlsVersion} ${it.cipherSuite}") }
        }
        return response
    }

    companion object {
        private var isLoggingEnabled = false

        fun setLoggingEnabled(enabled: Boolean) {
            isLoggingEnabled = enabled
        }
    }
}
