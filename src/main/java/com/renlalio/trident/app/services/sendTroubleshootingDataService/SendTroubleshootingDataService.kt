/*
 * Collects the app's stored Realm records into a zip and uploads it to a support endpoint under a
 * case number. uploadData puts the case number and verification code into an Intent and queues it.
 * onHandleWork builds the zip in memory, with a case.txt entry and one CSV per entity.
 * createJwtToken then signs an RS256 assertion, which uploadFileToServer trades for a bearer token
 * before posting the zip. onCreate must run first, because it fills the per-entity column lists,
 * the country used for column restrictions and the OneStepApi client. Any exception in a job
 * becomes a failure notification whose retry action re-enqueues the same Intent through
 * RetryReceiver.
 */
package com.renlalio.trident.app.services.sendTroubleshootingDataService

import android.app.PendingIntent
import android.graphics.Color
import android.util.Log
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.StrictMode
import android.os.strictmode.Violation
import androidx.core.app.JobIntentService
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.freestylelibre3.app.de.R
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.views.viewModels.core.AppConstants
import io.jsonwebtoken.Jwts
import io.realm.Realm
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import java.security.KeyFactory
import java.security.spec.PKCS8EncodedKeySpec
import java.util.Date
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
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

    /**
     * Created in onCreate from this service's context; both notification helpers post through it.
     */
    private lateinit var mNotificationManager: NotificationManagerCompat


    override fun onCreate() {
        super.onCreate()
        mNotificationManager = NotificationManagerCompat.from(this)
        mContext = applicationContext
        cryptoLib = Libre3SKBCryptoLib()
        tag = SendTroubleshootingDataService::class.java.simpleName
        ALGORITHM = SignatureAlgorithm.RS256.jcaName
        countryName = com.renlalio.trident.app.util.AppUtils.getCountryCode()
        // Every Realm entity of the app is exported, each with all of its stored properties.
        for (entity in ENTITY_NAMES) {
            // For each entity class, keeps the names of its non-static declared fields, in
            // reflection order, as the CSV columns; a name with no matching class makes
            // Class.forName throw here.
            sdfcExportOptions[entity] = Class.forName(ENTITY_PACKAGE + entity).declaredFields
                .filter { !java.lang.reflect.Modifier.isStatic(it.modifiers) }.map { it.name }.toTypedArray()
        }
        // When the configuration or its base URL is null, oneStepApi stays uninitialised, and
        // reading it in uploadFileToServer throws UninitializedPropertyAccessException, which
        // onHandleWork turns into the failure notification.
        val baseUrl = Bootstrapper.startUpManager.systemConfiguration?.oneStepBaseUrl
        if (baseUrl != null) oneStepApi = networkModule.createApi(baseUrl, OneStepApi::class.java)
    }

    override fun onHandleWork(intent: Intent) {
        // One upload at a time; a request that arrives while one runs is dropped.
        if (isJobRunning) return
        isJobRunning = true
        try {
            // A missing case-number extra becomes the empty string, so it takes the same blank
            // path as a whitespace-only one: only the typo notification is shown, and the finally
            // block still clears the flag.
            val caseNumber = intent.getStringExtra(EXTRA_CASE_NUMBER) ?: ""
            if (caseNumber.isBlank()) {
                raiseInvalidCaseNumberNotification()
                return
            }
            val baos = ByteArrayOutputStream()
            // The zip is built entirely in memory: case.txt holds two name=value lines, then each
            // CSV is copied in as its own entry and removed from the cache directory once written.
            ZipOutputStream(baos).use { zip ->
                addNameValueLineToStream("caseNumber", caseNumber, zip.also { it.putNextEntry(ZipEntry("case.txt")) })
                addNameValueLineToStream("verificationCode", intent.getStringExtra(EXTRA_VERIFICATION_CODE) ?: "", zip)
                zip.closeEntry()
                for (file in createCSVFilesForDBEntities()) {
                    zip.putNextEntry(ZipEntry(file.name))
                    copyFileToStream(file, zip)
                    zip.closeEntry()
                    file.delete()
                }
            }
            // With isTesting set, the same zip bytes are also written to filesDir before the
            // upload.
            if (isTesting) saveFilesForTesting(baos.toByteArray())
            // The token argument is evaluated before the upload starts, so a failure to build or
            // sign it also ends in the failure notification with no upload request made.
            uploadFileToServer(createJwtToken(), caseNumber, baos)
        } catch (e: Exception) {
            Log.e(tag, "Troubleshooting data upload failed", e)
            // The retry PendingIntent carries the whole work Intent serialised as a URI, so the
            // case number and verification code come back unchanged; the third argument only ends
            // up as the broadcast's EXTRA_TEXT.
            raiseFailureNotification(createRetryIntent(this, intent.toUri(Intent.URI_INTENT_SCHEME), "#FFFFFF"))
        } finally {
            // Cleared on every exit path, including the blank-case return, so the next queued
            // request can run.
            isJobRunning = false
        }
    }

    private fun createCSVFilesForDBEntities(): MutableList<File> {
        val files = mutableListOf<File>()
        // Restrictions are looked up by country code; with no country or no entry for it, the
        // empty map keeps every column. Example: an entry "DE" to {"SensorEntity": ["serial"]}
        // with countryName "DE" drops only the serial column of SensorEntity.csv.
        val restrictions = restrictedRecordMap[countryName ?: ""] ?: HashMap()
        for ((entity, properties) in sdfcExportOptions) {
            val columns = properties.filter { !checkPropertyRestricted(restrictions, it, entity) }
            // Files are named after the entity in cacheDir, so each job writes the same paths
            // again.
            val file = File(cacheDir, "$entity.csv")
            file.bufferedWriter().use { out ->
                out.write(columns.joinToString(","))
                out.newLine()
                for (record in getRecordsForEntity(entity)) {
                    // Each value is read by reflection and wrapped in quotes, with inner quotes
                    // doubled as CSV requires, and null becomes an empty quoted field; e.g. say
                    // "hi" is written as "say ""hi""". Header names are written unquoted.
                    out.write(columns.joinToString(",") { column ->
                        val field = record.javaClass.getDeclaredField(column).apply { isAccessible = true }
                        "\"" + field.get(record)?.toString().orEmpty().replace("\"", "\"\"") + "\""
                    })
                    out.newLine()
                }
            }
            files.add(file)
        }
        return files
    }

    @Suppress("UNCHECKED_CAST")
    private fun getRecordsForEntity(entityName: String): MutableList<RealmObject> {
        // The cast is unchecked; the class is loaded from ENTITY_PACKAGE plus the name, the same
        // lookup onCreate uses for the columns.
        val type = Class.forName(ENTITY_PACKAGE + entityName) as Class<RealmObject>
        // copyFromRealm detaches the results, so the field reads in createCSVFilesForDBEntities
        // still work after use closes the Realm instance.
        Realm.getDefaultInstance().use { realm ->
            return realm.copyFromRealm(realm.where(type).findAll()).toMutableList()
        }
    }

    /**
     * True only when the entity has a restriction list that names the property; an entity with no
     * entry has nothing restricted.
     */
    private fun checkPropertyRestricted(
        entityRestrictionMap: HashMap<String, List<String>>,
        propertyName: String,
        entityName: String
    ): Boolean = entityRestrictionMap[entityName]?.contains(propertyName) == true

    /**
     * The assertion for the token endpoint, signed with the key the secure key box unwraps.
     */
    private fun createJwtToken(): String {
        // Issuer, subject and audience come from the startup configuration and are passed as null
        // when it is absent.
        val configuration = Bootstrapper.startUpManager.systemConfiguration
        // Expiration is now plus 5 * 60 * 1000 = 300000 ms, i.e. five minutes after issue.
        val now = Date()
        // SecureKeyBoxJwtBuilder replaces jjwt's signer, so compact() ends in SecureKeyBoxSigner's
        // java.security.Signature over the ASCII header.payload string.
        return SecureKeyBoxJwtBuilder()
            .setIssuer(configuration?.oneStepIssuer)
            .setSubject(configuration?.oneStepSubject)
            .setAudience(configuration?.oneStepAudience)
            .setIssuedAt(now)
            .setExpiration(Date(now.time + 5 * 60 * 1000))
            .signWith(getEncryptedPrivateKey(), SignatureAlgorithm.RS256)
            .compact()
    }

    private fun uploadFileToServer(
        jwtToken: String,
        caseNumber: String,
        baos: ByteArrayOutputStream
    ) {
        // Exchanges the signed assertion under the JWT bearer grant type for an access token; a
        // missing body or token throws, which reaches the failure notification in onHandleWork.
        val token = oneStepApi.getAccessToken(jwtToken, "urn:ietf:params:oauth:grant-type:jwt-bearer").execute().body()
            ?.accessToken ?: throw IllegalStateException("No access token")
        // The whole in-memory zip goes out as one application/zip body named after the case, e.g.
        // case 12345 uploads 12345.zip.
        val body = baos.toByteArray().toRequestBody("application/zip".toMediaType())
        val response = oneStepApi.uploadLog("Bearer $token", "$caseNumber.zip", body).execute().body()
        // Code 0 is OneStepApi's CODE_SUCCESS.
        if (response == null || response.code != 0) {
            // A null body or any nonzero code throws with the server's message, so the user gets
            // the retry notification.
            throw IllegalStateException("Upload refused: ${response?.message}")
        }
    }

    /**
     * Maps each byte to two lowercase hex digits through HexByteFormatter, e.g. bytes 0x0A, 0xFF
     * give "0aff"; converting to UByte first keeps values above 127 from printing as negative.
     */
    fun toHexString(bytes: ByteArray): String = bytes.toUByteArray().joinToString("", transform = HexByteFormatter)


    /**
     * Country code, then entity name, then the property names left out of that entity's CSV.
     */
    val restrictedRecordMap = hashMapOf<String, HashMap<String, List<String>>>()
    /**
     * Entity name to its exported column names, filled once per service instance in onCreate.
     */
    private var sdfcExportOptions = hashMapOf<String, Array<String>>()
    var isTesting = false
    var countryName : String?= null

    lateinit var oneStepApi: OneStepApi
    /**
     * The ApiClientFactory is created on first access, which is the createApi call in onCreate.
     */
    private val networkModule: ApiClientFactory by lazy(NetworkModuleFactory)

    private lateinit var ALGORITHM: String

    lateinit var cryptoLib: Libre3SKBCryptoLib

    private lateinit var tag: String

    private lateinit var provider: Provider
    private lateinit var cipherWrapper: ThreadLocal<Cipher>

    /**
     * Posted on the sensor notification channel; its retry action fires the broadcast that
     * createRetryIntent builds.
     */
    private fun raiseFailureNotification(retryIntent: PendingIntent) {
        val channel = Bootstrapper.tridentNotificationsManager.sensorNotificationChannel
        val notification = NotificationCompat.Builder(this, channel.id)
            .setSmallIcon(R.drawable.ic_toolbar_logo)
            .setContentTitle(getString(R.string.logUploadTitle))
            .setContentText(getString(R.string.defaultNetworkErrorMessage))
            .addAction(0, getString(R.string.retry), retryIntent)
            .setAutoCancel(true)
            .build()
        // Both notifications use the same id, the hash of the class's simple name, so a newer one
        // replaces an older one.
        mNotificationManager.notify(tag.hashCode(), notification)
    }

    private fun raiseInvalidCaseNumberNotification() {
        val channel = Bootstrapper.tridentNotificationsManager.sensorNotificationChannel
        val notification = NotificationCompat.Builder(this, channel.id)
            .setSmallIcon(R.drawable.ic_toolbar_logo)
            .setContentTitle(getString(R.string.logUploadTitle))
            .setContentText(getString(R.string.logUploadErrorTypo))
            .setAutoCancel(true)
            .build()
        mNotificationManager.notify(tag.hashCode(), notification)
    }

    fun saveFilesForTesting(
        bytes: ByteArray?
    ) {
        // A null array is ignored; otherwise the file is overwritten on each call.
        if (bytes != null) File(filesDir, "troubleshooting.zip").writeBytes(bytes)
    }

    companion object {
        private lateinit var EXTRA_VERIFICATION_CODE: String
        private lateinit var EXTRA_CASE_NUMBER: String
        private lateinit var TAG: String
        var mContext: Context? = null
        /**
         * Held in the companion and marked volatile, so the flag outlives one service instance and
         * its value is visible across threads.
         */
        @Volatile
        private var isJobRunning = false

        lateinit var eventLogViewModel: SendTroubleshootingDataViewModel

        // The protector's registration hooks; they are no-ops.
        init {
            Loader.l(-468604994)
            Loader.l(-2032715296)
            `$xuywzfrcxt$COI`()
        }

        @JvmStatic
        private fun `$xuywzfrcxt$COI`() {}

        private const val ENTITY_PACKAGE = "com.renlalio.trident.app.entities."
        private val ENTITY_NAMES = listOf(
            "AlarmConfigEntity", "AlarmDetailEntity", "AppConfigEntity", "AppEventEntity",
            "GlucoseReadingEntity", "NoteElementEntity", "NotesEntity", "SensorEntity",
            "SensorEventEntity", "UploadQueueRecordEntity"
        )


        /**
         * Turns on every VM-policy check and hands each violation to StrictModeViolationListener
         * on one background thread, along with the suffix and debug flag.
         */
        fun detectAllExpect(
            builder: StrictMode.VmPolicy.Builder,
            suffix: String,
            isDebug: Boolean
        ): StrictMode.VmPolicy.Builder? = builder.detectAll()
            .penaltyListener(java.util.concurrent.Executors.newSingleThreadExecutor(), StrictModeViolationListener(suffix, isDebug))

        /**
         * Applies the policy above with this class's simple name as the suffix and debug off.
         */
        private fun enabledStrictMode() {
            StrictMode.setVmPolicy(detectAllExpect(StrictMode.VmPolicy.Builder(), SendTroubleshootingDataService::class.java.simpleName, false)!!.build())
        }

        private fun filter(
            violation: Violation,
            tag: String,
            isDebug: Boolean
        ) {
            // Violations are logged as warnings only when isDebug is true.
            if (isDebug) Log.w(tag, violation)
        }

        /**
         * Queues the upload of the app's records under the support case and its verification code.
         */
        fun uploadData(
            context: Context,
            session: String,
            caseNumber: String,
            viewModel: SendTroubleshootingDataViewModel?
        ) {
            // Both the context and the view model are kept in the companion; a null view model
            // leaves any earlier one in place.
            mContext = context
            if (viewModel != null) eventLogViewModel = viewModel
            // session is stored as the verification-code extra, which onHandleWork writes into
            // case.txt.
            val work = Intent().putExtra(EXTRA_VERIFICATION_CODE, session).putExtra(EXTRA_CASE_NUMBER, caseNumber)
            // Every job uses the same id, the hash of the class name, because JobIntentService
            // expects one job id per service class.
            enqueueWork(context, SendTroubleshootingDataService::class.java, SendTroubleshootingDataService::class.java.name.hashCode(), work)
        }

        /**
         * Each Int is narrowed to its low eight bits, e.g. 255 becomes -1 and 256 becomes 0.
         */
        fun byteArrayOfInts(vararg ints: Int): ByteArray = ByteArray(ints.size) { ints[it].toByte() }

        private fun addNameValueLineToStream(
            name: String,
            value: String,
            out: OutputStream
        ) {
            // Writes one UTF-8 line, e.g. caseNumber=123 followed by a newline.
            out.write("$name=$value\n".toByteArray(Charsets.UTF_8))
        }

        private fun copyFileToStream(
            file: File,
            out: OutputStream
        ) {
            // Closes the file stream after the copy but leaves the output open for the caller's
            // zip entry.
            file.inputStream().use { it.copyTo(out) }
        }

        /**
         * The action carries the failed work request, so the retry runs the same upload again.
         */
        private fun createRetryIntent(context: Context, action: String, backgroundColor: String): PendingIntent {
            // Request code 0 with FLAG_UPDATE_CURRENT means a failure for an identical work Intent
            // refreshes the extras of the existing PendingIntent rather than adding another.
            val intent = createIntent(context, RetryReceiver::class.java, context.getString(R.string.retry), backgroundColor).setAction(action)
            return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        }

        /**
         * Builds an explicit Intent to the given class, with the title and text in the standard
         * EXTRA_TITLE and EXTRA_TEXT extras.
         */
        private fun createIntent(
            context: Context,
            clazz: Class<*>,
            title: String,
            contentText: String
        ): Intent = Intent(context, clazz).putExtra(Intent.EXTRA_TITLE, title).putExtra(Intent.EXTRA_TEXT, contentText)


        // Supplies signers to jjwt through createSigner. A null result is allowed by
        // the signature.
        protected class SecureKeyBoxSignerFactory: SignerFactory {
            // Returns a SecureKeyBoxSigner for whatever algorithm and key it is given; no
            // algorithm check is made here.
            override fun createSigner(alg: SignatureAlgorithm, key: Key): Signer? = SecureKeyBoxSigner(alg, key)

            companion object {
                init {
                    Loader.l(2028914208)
                }
            }
        }

        private class SecureKeyBoxSigner : Signer {
            private var alg: SignatureAlgorithm? = null
            private var key: Key? = null

            /**
             * Looks up a java.security.Signature by the algorithm's JCA name (SHA256withRSA for
             * RS256) and signs with the key, which must be a PrivateKey or the cast throws.
             */
            override fun sign(data: ByteArray): ByteArray = java.security.Signature.getInstance(alg!!.jcaName).run {
                initSign(key as PrivateKey)
                update(data)
                sign()
            }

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

        /**
         * The signing key's PKCS#8 bytes; the real bytes are supplied at build time, so this is
         * null while the placeholder is in place.
         */
        private fun getEncryptedPrivateKey(): PrivateKey? = runCatching {
            // Any failure to parse the bytes as an RSA PKCS#8 key is caught and turned into null,
            // and that null is what signWith receives.
            KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(AppConstants.ONE_STEP_KEY_ENCRYPTED))
        }.getOrNull()


        protected class SecureKeyBoxJwtBuilder : DefaultJwtBuilder() {
            // Overrides jjwt's signer creation, so compact() signs through SecureKeyBoxJwtSigner
            // instead of the default signer.
            override fun createSigner(algorithm: SignatureAlgorithm, key: Key): JwtSigner? = SecureKeyBoxJwtSigner(algorithm, key)

            companion object {
                init {
                    Loader.l(-271397516)
                }
            }
        }

        private class SecureKeyBoxJwtSigner : JwtSigner {
            private var alg: SignatureAlgorithm? = null
            private var key: Key? = null

            override fun sign(data: String): String {
                // Signs the ASCII bytes of the header.payload string that jjwt passes in, and
                // returns the signature Base64url-encoded without padding as the JWS signature
                // part.
                val signature = SecureKeyBoxSignerFactory().createSigner(alg!!, key!!)!!.sign(data.toByteArray(Charsets.US_ASCII))
                return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(signature)
            }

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


        class RetryReceiver : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // The action holds the failed work Intent as a URI; parsing it restores the
                // extras, and the work is re-enqueued under the same job id uploadData uses.
                val work = Intent.parseUri(intent.action, Intent.URI_INTENT_SCHEME)
                enqueueWork(context, SendTroubleshootingDataService::class.java, SendTroubleshootingDataService::class.java.name.hashCode(), work)
            }

            companion object {
                init {
                    Loader.l(1098225464)
                }
            }
        }
    }


}
