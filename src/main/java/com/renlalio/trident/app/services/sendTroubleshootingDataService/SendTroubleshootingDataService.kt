package com.renlalio.trident.app.services.sendTroubleshootingDataService

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.StrictMode
import android.os.strictmode.Violation
import androidx.core.app.JobIntentService
import androidx.core.app.NotificationManagerCompat
import com.renlalio.trident.app.frameworks.mobileservices.libre3.security.Libre3SKBCryptoLib
import com.renlalio.trident.app.ui.help.viewModel.SendTroubleshootingDataViewModel
import io.jsonwebtoken.SignatureAlgorithm
import io.jsonwebtoken.impl.DefaultJwtBuilder
import io.jsonwebtoken.impl.crypto.JwtSigner
import io.jsonwebtoken.impl.crypto.Signer
import io.jsonwebtoken.impl.crypto.SignerFactory
import io.realm.RealmObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.OutputStream
import java.security.Key
import java.security.PrivateKey
import java.security.Provider
import java.util.HashMap
import javax.crypto.Cipher
import app.network.ApiClientFactory
import app.branorex.Loader

/**
 * An [androidx.core.app.JobIntentService] subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
class SendTroubleshootingDataService : JobIntentService() {

    private lateinit var mNotificationManager: NotificationManagerCompat


    override external fun onCreate()

    override external fun onHandleWork(intent: Intent)

    private external fun createCSVFilesForDBEntities(): MutableList<File>

    private external fun getRecordsForEntity(entityName: String): MutableList<RealmObject>

    private external fun checkPropertyRestricted(
        entityRestrictionMap: HashMap<String, List<String>>,
        propertyName: String,
        entityName: String
    ): Boolean

    private external fun createJwtToken(): String

    private external fun uploadFileToServer(
        jwtToken: String,
        caseNumber: String,
        baos: ByteArrayOutputStream
    )

    external fun toHexString(bytes: ByteArray): String


    val restrictedRecordMap = hashMapOf<String, HashMap<String, List<String>>>()
    private var sdfcExportOptions = hashMapOf<String, Array<String>>()
    var isTesting = false
    var countryName : String?= null

    lateinit var oneStepApi: OneStepApi
    /**
     * NetworkModuleFactory is itself the initializer. The client factory is built only on first
     * access, and the default synchronized lazy builds it once per service instance.
     */
    private val networkModule: ApiClientFactory by lazy(NetworkModuleFactory)

    private lateinit var ALGORITHM: String

    lateinit var cryptoLib: Libre3SKBCryptoLib

    private lateinit var tag: String

    private lateinit var provider: Provider
    /**
     * Cipher objects hold state between calls, so each thread gets its own instance.
     */
    private lateinit var cipherWrapper: ThreadLocal<Cipher>

    private external fun raiseFailureNotification(retryIntent: PendingIntent)

    private external fun raiseInvalidCaseNumberNotification()

    external fun saveFilesForTesting(
        bytes: ByteArray?
    )

    companion object {
        private lateinit var EXTRA_VERIFICATION_CODE: String
        private lateinit var EXTRA_CASE_NUMBER: String
        private lateinit var TAG: String
        var mContext: Context? = null
        // Volatile, so a write from the work thread is seen at once by any other thread that reads
        // the flag.
        @Volatile
        private var isJobRunning = false

        lateinit var eventLogViewModel: SendTroubleshootingDataViewModel

        // Loads the native library and registers the native implementations of this class.
        init {
            // The native library has to be loaded before any external function of this class runs.
            // This block runs once, when the companion is first used.
            System.loadLibrary("xuywzfrcxt")
            // Keep these registration calls in this order, ahead of the native initializer below.
            Loader.l(-468604994)
            Loader.l(-2032715296)
            `$xuywzfrcxt$COI`()
        }

        @JvmStatic
        private external fun `$xuywzfrcxt$COI`()


        external fun detectAllExpect(
            builder: StrictMode.VmPolicy.Builder,
            suffix: String,
            isDebug: Boolean
        ): StrictMode.VmPolicy.Builder?

        private external fun enabledStrictMode()

        private external fun filter(
            violation: Violation,
            tag: String,
            isDebug: Boolean
        )

        external fun uploadData(
            context: Context,
            session: String,
            caseNumber: String,
            viewModel: SendTroubleshootingDataViewModel?
        )

        external fun byteArrayOfInts(vararg ints: Int): ByteArray?

        private external fun addNameValueLineToStream(
            name: String,
            value: String,
            out: OutputStream
        )

        private external fun copyFileToStream(
            file: File,
            out: OutputStream
        )

        private external fun createRetryIntent(context: Context, action: String, backgroundColor: String): PendingIntent

        private external fun createIntent(
            context: Context,
            clazz: Class<*>,
            title: String,
            contentText: String
        ): Intent


        // Supplies signers to jjwt through the native createSigner. A null result is allowed by
        // the signature.
        protected class SecureKeyBoxSignerFactory: SignerFactory {
            override external fun createSigner(alg: SignatureAlgorithm, key: Key): Signer?

            companion object {
                // Each nested class registers its own natives when it is first initialized,
                // independent of the outer companion.
                init {
                    Loader.l(2028914208)
                }
            }
        }

        private class SecureKeyBoxSigner : Signer {
            private var alg: SignatureAlgorithm? = null
            private var key: Key? = null

            override external fun sign(data: ByteArray): ByteArray

            /**
             * The only constructor sets both fields, so they are non-null once an instance exists.
             */
            constructor(alg: SignatureAlgorithm, key: Key) {
                this.alg = alg
                this.key = key
            }

            companion object {
                init {
                    Loader.l(1667133205)
                }
            }
        }

        private external fun getEncryptedPrivateKey(): PrivateKey?


        protected class SecureKeyBoxJwtBuilder : DefaultJwtBuilder() {
            // Replaces the signer that DefaultJwtBuilder would create when it compacts a token.
            // The result may be null.
            override external fun createSigner(algorithm: SignatureAlgorithm, key: Key): JwtSigner?

            companion object {
                init {
                    Loader.l(-271397516)
                }
            }
        }

        private class SecureKeyBoxJwtSigner : JwtSigner {
            private var alg: SignatureAlgorithm? = null
            private var key: Key? = null

            override external fun sign(data: String): String

            /**
             * The only constructor sets both fields, so they are non-null once an instance exists.
             */
            constructor(alg: SignatureAlgorithm, key: Key) {
                this.alg = alg
                this.key = key
            }

            companion object {
                init {
                    Loader.l(-679338518)
                }
            }
        }


        // The system can create this receiver without the outer companion having run, so it loads
        // the library itself. Loading the same library again is ignored.
        class RetryReceiver : BroadcastReceiver() {
            external override fun onReceive(context: Context, intent: Intent)

            companion object {
                init {
                    System.loadLibrary("xuywzfrcxt")
                    Loader.l(1098225464)
                }
            }
        }
    }


}
