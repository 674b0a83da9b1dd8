package app.network

import retrofit2.converter.gson.GsonConverterFactory
import com.renlalio.trident.app.debug.DebugFeature
import com.google.gson.Gson
import okhttp3.CipherSuite
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.TlsVersion
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.concurrent.TimeUnit

class ApiClientFactory {

    /**
     * Built once on first access and shared by every Retrofit instance this factory creates, so
     * all APIs reuse one connection pool and TLS setup.
     */
    val okHttpClient: OkHttpClient by lazy<okhttp3.OkHttpClient> {
        // Cipher suites allowed on the connection.
        val compatibleCipherSuites = listOf<CipherSuite>(
            //v1.3
            CipherSuite.TLS_AES_128_GCM_SHA256,
            CipherSuite.TLS_AES_256_GCM_SHA384,
            CipherSuite.TLS_CHACHA20_POLY1305_SHA256,

            //v1.2
            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384,
            CipherSuite.TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256,
            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
            CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
            CipherSuite.TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256,
            CipherSuite.TLS_RSA_WITH_AES_256_GCM_SHA384,
        )

        val compatibleTlsVersions = listOf<TlsVersion>(
            TlsVersion.TLS_1_2,
            TlsVersion.TLS_1_3,
        )

        // Starts from MODERN_TLS, then narrows it to the listed versions and suites; a server
        // offering none of them fails the handshake.
        val lCompatibleOkHttpSpec = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
            .tlsVersions(*compatibleTlsVersions.toTypedArray())
            .cipherSuites(*compatibleCipherSuites.toTypedArray())
            .build()

        // Only this spec is passed, so plain-HTTP URLs are refused. Each phase may take one
        // minute, but the whole call is capped at three.
        return@lazy OkHttpClient.Builder()
            .connectionSpecs(listOf<ConnectionSpec>(lCompatibleOkHttpSpec))
            .connectTimeout(1, TimeUnit.MINUTES)
            .readTimeout(1, TimeUnit.MINUTES)
            .writeTimeout(1, TimeUnit.MINUTES)
            .callTimeout(3, TimeUnit.MINUTES)
            .build()
    }

    val gson by lazy<Gson> {
        Gson().newBuilder().disableHtmlEscaping().create()
    }

    /**
     * Via retrofit `create` the client entry points for the API's are built.
     * Constructs the entry point for the REST api utilizing Retrofit java meta-programming.
     * @param apiClass The api class that will be used to create a java object that is annotated with GET, PATCH, POST, DELETE
     */
    fun <T> createApi(apiUrl: String, apiClass: Class<T>): T {
        // Retrofit requires the base URL to end in '/'. For example, ".../v1" becomes ".../v1/".
        val lApiUrl = normalizeUrl(apiUrl)

        // Runs on every call so the SSL handshake interceptor gets the current logging flag.
        ApiClientFactory.applyLoggingSettings()

        return Retrofit.Builder()
            .baseUrl(lApiUrl) //<= if there's no `/` then an IllegalArgument is thrown.
            .client(okHttpClient)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson)) //Uses the instance of gson within the class
            .build()
            .create<T>(apiClass)
    }

    fun <T> createDebugApi(apiUrl: String, apiClass: Class<T>): T {

        ApiClientFactory.applyLoggingSettings()

        // Builds through the debug controller with this gson, but not with okHttpClient or URL
        // normalization.
        val lDebugClient = DebugFeature.instance.getController().newApiFactory().withGson(gson)
        val lApiObject = lDebugClient.create(apiUrl, apiClass)
        return lApiObject
    }

    /**
     * Via retrofit `create` the client entry points for the API's are built.
     * Constructs the entry point for the REST api utilizing Retrofit java meta-programming.
     * [apiClass] The api class that will be used to create a java object that is annotated with GET,
     * PATCH, POST, DELETE
     */
    fun <T> createRawApi(apiUrl: String, apiClass: Class<T>): T {
        // Unlike createApi, the URL is not normalized and the logging settings are not applied.
        return Retrofit.Builder()
            .baseUrl(apiUrl) //no `/` is thrown an IllegalArgument
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson)) //uses the instance of gson within the class
            .build()
            .create<T>(apiClass)
    }

    //Statics
    companion object {

        private val TAG = ApiClientFactory.Companion::class.java.name

        const val HEADER_NAME_CONTENT_TYPE: String = "Content-Type"
        const  val HEADER_NAME_VERSION: String = "Version"
        const  val HEADER_NAME_ADC_PLATFORM: String = "Abbott-ADC-App-Platform"
        const  val HEADER_NAME_PLATFORM: String = "Platform"
        const  val HEADER_NAME_X_API_KEY: String = "x-api-key"
        const  val HEADER_NAME_ACCEPT_LANGUAGE: String = "Accept-Language"


        const  val HEADER_VALUE_APPLICATION_JSON: String = "application/json"
        const  val HEADER_VALUE_X_TOKEN: String = "x-newyu-token"

        //private: can't access outside the client object.
        private val sslHandshakeInterceptor: SslHandshakeInterceptor = SslHandshakeInterceptor(TAG, ApiClientFactory.isLoggingEnabled())
        /**
         * Lazy, so fileLogger, declared below, is set before this reads it. BODY level logs both
         * headers and bodies.
         */
        private val loggingInterceptor: HttpLoggingInterceptor by lazy {
            HttpLoggingInterceptor(
                getFileLogger()
            ).apply {
                level = HttpLoggingInterceptor.Level.BODY
            }
        }

        private val fileLogger = HttpLoggingInterceptor.Logger { message ->
            logMessage(message)
        }

        private var isLoggingEnabled = false

        /**
         * Whether the debug mock of the account API is asked for; the real API serves either way.
         */
        var useMockApi = false

        /**
         * A URL already ending in '/' is returned unchanged. An empty string becomes "/".
         */
        fun normalizeUrl(apiUrl: String) = if (!apiUrl.endsWith(FORWARD_SLASH_CHAR)) "$apiUrl/" else apiUrl

        fun getFileLogger(): HttpLoggingInterceptor.Logger {
            return ApiClientFactory.fileLogger
        }

        fun isLoggingEnabled(): Boolean {
            return ApiClientFactory.isLoggingEnabled
        }

        /**
         * Enables/Disables print statements
         * @param isEnabled `true` will print info.
         */
        fun setLoggingEnabled(isEnabled: Boolean) {
            ApiClientFactory.isLoggingEnabled = isEnabled
        }

        private const val FORWARD_SLASH_CHAR: Char = '/'

        /**
         * Turns logging off and passes the setting on to the SSL handshake interceptor.
         */
        fun applyLoggingSettings() {
            ApiClientFactory.setLoggingEnabled(false)
            // The flag is cleared first, so the interceptor always receives false.
            SslHandshakeInterceptor.setLoggingEnabled(ApiClientFactory.isLoggingEnabled())
        }

        // Log messages are discarded.
        private fun logMessage(message: String) {
        }
    }
}
