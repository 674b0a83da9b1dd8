/*
 * Gathers app-wide helpers in one singleton object. They read feature flags and settings from app
 * configuration, keep small values in the default shared preferences, copy, download and search
 * files, and format locales and version text. The main shared state is those preferences, which
 * each AppPreferences instance fetches again. Two status keys are kept so that reading one removes
 * the other. A random identifier is cached in deviceUniqueId after its first read, and
 * getDeviceIdHash builds on getDescription, so both return values stable across launches once the
 * id has been stored.
 */
package com.renlalio.trident.app.util

import android.accounts.NetworkErrorException
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.StatFs
import android.provider.Settings
import androidx.preference.PreferenceManager
import app.units.CarbUnit
import app.units.GlucoseUnit
import fileio.RecursiveFileDeleter
import fileio.StreamCloser
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.core.appConfig.RequestAppConfig
import com.renlalio.trident.app.database.managers.AppConfigManager
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.labeling.LabelingService
import com.renlalio.trident.app.ui.settings.data.UnitSettings
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Locale
import java.util.UUID
import java.util.regex.Pattern

/**
 * As the ErrorDescriber, getDescription returns the persistent random identifier, and
 * describeError turns any IOException into a localized "not connected" message.
 */
object AppUtils: ErrorDescriber {

    private var customTabPackageName: String? = null
    /**
     * In-memory cache for getDescription; it is null until that method first runs in this process.
     */
    private var deviceUniqueId: String? = null
    /**
     * Used by getLocaleTag to join language and country with a hyphen.
     */
    private const val LANGUAGE_TAG_FORMAT = "%s-%s"
    private const val ACTION_CUSTOM_TABS_CONNECTION = "android.support.customtabs.action.CustomTabsService"

    private const val STABLE_PACKAGE = "com.android.chrome"
    private const val BETA_PACKAGE = "com.chrome.beta"
    private const val DEV_PACKAGE = "com.chrome.dev"
    private const val LOCAL_PACKAGE = "com.google.android.apps.chrome"


    private val TAG: String = this.javaClass.name

    @JvmStatic
    fun showDialog(context: Context, title: String?, message: String) {
        // An empty or null title is left off rather than shown as a blank header, and the single
        // positive button only dismisses the dialog.
        ViewUtils.showAlertDialog(context) {
            if (!title.isNullOrEmpty()) {
                setTitle(title)
            }
            setMessage(message)
            setPositiveButton(context.getString(com.freestylelibre3.app.de.R.string.ok)) { di, _ -> di.dismiss() }
        }
    }

    fun isProductInsertEnabled(): Boolean {
        // String.toBoolean is true only for the text "true" in any letter case, so any other
        // configured value reads as disabled.
        return AppConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.EnableProductInsert.toString()).toString().toBoolean()
    }
    fun isQuickReferenceGuideEnabled(): Boolean {
        return AppConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.EnableQuickReferenceGuide.toString()).toString().toBoolean()
    }
    fun isQuickStartGuideEnabled(): Boolean {
        return AppConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.EnableQuickStartGuide.toString()).toString().toBoolean()
    }
    fun isSafetyInformationEnabled(): Boolean {
        return AppConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.EnableSafetyInformation.toString()).toString().toBoolean()
    }


    /**
     * Returns the value stored under "STATUS_TWENTY_PREF". If its value was zero
     * when this function was called it will be updated to the current time.
     */
    fun getStatusTwentyMillis(): Long {
        // Zero doubles as "never recorded", since 0L is the default when the key is absent.
        var millis = AppPreferences().sharedPrefs.getLong("STATUS_TWENTY_PREF", 0L)
        if (millis == 0L) {
            millis = DurationFormatter.currentDateTime(AppCore.getTimeOsFunctions()).millis
            // The first call stamps the current time and keeps it, so every later call returns
            // that same moment until getStatusZeroMillis removes the key.
            AppPreferences().sharedPrefs.edit().putLong("STATUS_TWENTY_PREF", millis).commit()

            // remove status zero preference
            AppPreferences().sharedPrefs.edit().remove("STATUS_ZERO_PREF").commit()
        }
        return millis
    }

    /**
     * Returns the value stored under "STATUS_ZERO_PREF". The stored value is overwritten
     * with the current time everytime this function is invoked.
     */
    fun getStatusZeroMillis(): Long {
        // Unlike the twenty variant, this returns the previous stamp and overwrites it on every
        // call, so the first call after a reset returns 0 and the next call returns the time of
        // that first call.
        val millis: Long = AppPreferences().sharedPrefs.getLong("STATUS_ZERO_PREF", 0L)
        val newMillis: Long = DurationFormatter.currentDateTime(AppCore.getTimeOsFunctions()).millis
        AppPreferences().sharedPrefs.edit().putLong("STATUS_ZERO_PREF", newMillis).commit()

        // remove status twenty preference
        AppPreferences().sharedPrefs.edit().remove("STATUS_TWENTY_PREF").commit()
        return millis
    }

    fun getGlucoseUnitLabel(context: Context?, unit: GlucoseUnit?): String? {
        // A null unit is labelled as mg/dL, the same as MG_PER_DECILITER, and a null context
        // yields null for every unit.
        return if (unit == null) {
            context?.getString(com.freestylelibre3.app.de.R.string.mgdl)
        } else if (unit === GlucoseUnit.MG_PER_DECILITER) {
            context?.getString(com.freestylelibre3.app.de.R.string.mgdl)
        } else {
            context?.getString(com.freestylelibre3.app.de.R.string.mmol)
        }
    }

    fun isUserOnHomeScreen(): Boolean {
        return AppPreferences().sharedPrefs.getBoolean("USER_IS_HOME_SCREEN", false)
    }

    override fun getDescription(): String {
        // The cache is checked first, then the stored preference, and only then is a new UUID
        // generated and committed, so the same id survives restarts.
        deviceUniqueId?.let {
            return it
        }
        deviceUniqueId = AppPreferences().sharedPrefs.getString("PREF_UNIQUE_ID", null)
        if (deviceUniqueId == null) {
            deviceUniqueId = UUID.randomUUID().toString()
            val editor = AppPreferences().sharedPrefs.edit()
            editor.putString("PREF_UNIQUE_ID", deviceUniqueId)
            editor.commit()
        }
        return deviceUniqueId!!
    }

    override fun describeError(e: Throwable?): String? {
        // Only IOException is mapped to the generic network message and logged as an analytics
        // event. Other throwables return their own message, which may be null.
        return if (e is IOException) {
            val params = Bundle()
            params.putString("app_error_reason", "ns_unreachable")
            ServiceDirectory.INSTANCE.analyticsManager.logEvent("app_error ", params)
            ServiceDirectory.INSTANCE.application.getString(com.freestylelibre3.app.de.R.string.networkNotConnectedDefault)
        } else {
            e?.message
        }
    }

    fun copyFile(inputPath: String, inputFile: String, outputPath: String) {
        var `in`: InputStream
        var out: OutputStream
        try {
            // Paths are joined by plain concatenation, so inputPath and outputPath must end with a
            // separator: "/a/" + "f.txt" works, while "/a" + "f.txt" gives "/af.txt".
            val dir = File(outputPath)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            `in` = FileInputStream(inputPath + inputFile)
            out = FileOutputStream(outputPath + inputFile)
            val buffer = ByteArray(1024)
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            var read: Int = `in`.read(buffer)
            while (read != -1) {
                out.write(buffer, 0, read)
                read = `in`.read(buffer)
            }
            `in`.close()

            // write the output file
            out.flush()
            out.close()
        } catch (fnfe1: FileNotFoundException) {
            // a missing file leaves the copy undone
        } catch (e: Exception) {
            // any other failure is ignored as well
        }
    }

    fun createDirectory(directory: File) {
        // Any existing directory is removed first, because mkdirs returns false when the path
        // already exists and that would trigger the exception below.
        RecursiveFileDeleter.delete(directory)
        if (!directory.mkdirs()) {
            throw IOException("Unable to create directory: " + directory.path)
        }
    }

    fun downloadToTempFile(
        response: Response<ResponseBody?>,
        back: LabelingService.DownloadCallBack?,
        context: Context
    ): File {
        // The body of a failed response is closed before throwing so its connection is released.
        if (!response.isSuccessful) {
            StreamCloser.closeBody(response.body())
            val errorMsg = "Server communication error, response: " + response.message()
            throw NetworkErrorException(errorMsg)
        }
        if (response.body() == null) {
            throw NetworkErrorException("Null response body")
        }
        var `is`: InputStream? = null
        var os: OutputStream? = null
        try {
            // init vars
            var count: Int
            val data = ByteArray(4096)
            var total: Long = 0
            var progress = 0
            // contentLength is the server-declared size and is the divisor for the percentage
            // below.
            val total_size = response.body()!!.contentLength()
            val output: File
            // The temp file lives in the app cache directory with a "downloadedZip" prefix and a
            // ".zip" suffix, and the caller owns it afterwards.
            output = File.createTempFile("downloadedZip", ".zip", context.cacheDir)

            // create stream
            `is` = BufferedInputStream(response.body()!!.byteStream(), 8192)

            // create an output stream
            os = FileOutputStream(output)

            // read data from the input stream and write it to the output stream
            while (`is`.read(data).also { count = it } != -1) {
                // Progress is computed from the bytes written before this chunk. With a 10000-byte
                // body and 4096-byte reads, the calls report 0 (skipped as unchanged), then 40,
                // then 81.
                val tmp_progress = (total * 100 / total_size).toInt()
                total += count
                os.write(data, 0, count)

                // update progress every percentage
                if (back != null && progress != tmp_progress) {
                    progress = tmp_progress
                    // The callback fires only when the whole percentage changes, not on every
                    // chunk.
                    back.onProgressUpdate(progress)
                }
            }
            return output
        } catch (e: IOException) {
            // I/O failures reach callers unchecked as RuntimeException, and the finally block
            // still closes both streams and the body.
            throw RuntimeException(e)
        } finally {
            StreamCloser.closeInputStream(`is`)
            StreamCloser.closeOutputStream(os)
            StreamCloser.closeBody(response.body())
        }
    }

    fun findIndexHtml(directory: File): String? {
        // A breadth-first search whose first level is the given file itself, then its children,
        // then grandchildren, and so on.
        var currentLevel = arrayListOf(directory)

        while (currentLevel.isNotEmpty()) {
            // Check for index.html in current level, ignore case
            currentLevel.forEach {
                // A file named index.html, compared in lower case, wins over any other .html file
                // on the same level, but a shallower .html file wins over a deeper index.html.
                if (it.name.lowercase() == "index.html") {
                    return it.path
                }
            }

            // Check for any .html files in current level, ignore case
            currentLevel.forEach {
                if (it.name.lowercase().endsWith(".html")) {
                    return it.path
                }
            }

            // Get next level
            currentLevel = arrayListOf<File>().apply {
                currentLevel.forEach {
                    // Only directories are expanded, and the next level is built before the loop
                    // re-checks for emptiness, so the search ends when a level contains no
                    // directories.
                    if (it.isDirectory) addAll(it.listFiles()!!)
                }
            }
        }

        // No html files found, return null
        return null
    }

    fun getCountryCode() : String
    {
        // A missing or non-String configuration value gives an empty string rather than null.
        return (AppConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.CountryCode.toString()) as? String) ?: ""
    }

    fun getAppMessagingEndpoint(context: Context) : String
    {
        return RequestAppConfig(context).getStaticValuesFromBuild().appMessagingSDKEndpoint.toString()
    }

    /*
    * Returns the App messaging API Key
    * @param context
    * @return AppMessaging API Key
     */
    fun getAppMessagingApiKey(context: Context) : String
    {
        return RequestAppConfig(context).getStaticValuesFromBuild().appMessagingAPIKey.toString()
    }

    fun isAppMessagingEnabled(context: Context) : Boolean
    {
        return RequestAppConfig(context).getStaticValuesFromBuild().appMessaging.toString().toBoolean()
    }

    /*
    * Returns carbs value either grams ot Exchange value
     */
    fun getCarbohydrateUnits(): CarbUnit {
        val unitText = AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.CarbohydrateUnits.toString())?.configValue
        return if (unitText != null)  {
            // A stored value must parse to a CarbUnit because of the !!; only a missing config
            // entry falls back to GRAMS.
            CarbUnit.fromSerializedString(unitText)!!
        } else {
            CarbUnit.GRAMS
        }
    }

    fun getDefaultServingSize() : Float? {
        // Null when the key is absent or its text is not a valid float.
        return AppConfigManager.findAppConfig(AppConfigConstKeys.SystemConfigKeys.AppDefaultServingSize.toString())?.configValue?.toFloatOrNull()
    }

    fun getAvailableStorageBytes(context: Context): Long {
        val stat = StatFs(context.filesDir.absolutePath)
        // Free bytes available to the app on the filesystem holding filesDir: block size times
        // available block count.
        return stat.blockSizeLong * stat.availableBlocksLong
    }

    fun getLocaleTag(context: Context): String {
        val locale = context.resources.configuration.locales[0]
        // A locale with language "en" and country "gb" gives "en-GB"; an empty country gives
        // "en-".
        return String.format(LANGUAGE_TAG_FORMAT, locale.language.lowercase(), locale.country.uppercase())
    }

    fun getDeviceIdHash(): String {
        return hashDeviceId(getDescription())
    }

    fun hashDeviceId(inputID: String): String {
        // An empty id maps to an empty hash rather than to the hash of nothing.
        if (inputID.isEmpty()) return ""

        // The signed Int is reinterpreted as unsigned, so the text is never negative.
        return fnvHash(inputID).toUInt().toString()
    }

    // Multiplies by the constant first, then mixes in each character
    private fun fnvHash(str: String): Int {
        // Starting from 0, the first multiplication has no effect, so "A" (code 65) hashes to 65
        // and is returned as "65".
        var hash = 0

        for (char in str) {
            hash *= -2128831035
            hash = hash xor char.code
        }

        return hash
    }

    fun getGlucoseUnitShortName(): String {
        // Any unit other than mg/dL, including whatever UnitSettings holds for mmol, gives "mmol".
        return if (GlucoseUnit.MG_PER_DECILITER == UnitSettings.glucoseUnit) "mg" else "mmol"
    }

    private val VERSION_PATTERN = Pattern.compile("^(\\d+)\\.(\\d+)\\.(\\d+)$")

    fun getMajorMinorVersion(): String {
        // Groups 1 to 3 capture the three numeric parts, so "3.6.0" yields "3.6" here.
        val matcher = VERSION_PATTERN.matcher("3.6.0")
        if (!matcher.matches()) {
            throw RuntimeException("version is not in x.y.z format")
        }
        return matcher.group(1) + "." + matcher.group(2)
    }

    fun getFullVersion(): String {
        val matcher = VERSION_PATTERN.matcher("3.6.0")
        if (!matcher.matches()) {
            throw RuntimeException("version is not in x.y.z format")
        }
        return matcher.group(1) + "." + matcher.group(2) + "." + matcher.group(3)
    }

    fun isBrazeEnabled(tag: String): Boolean {
        //default appmessaging api value
        val appMessaging : Boolean = AppUtils.isAppMessagingEnabled(TridentMainApplication.appContext())

        // A stored "BRAZE_FLAG" value overrides the build's app-messaging setting, which is used
        // only when the key is absent.
        val brazeStatusValue = AppPreferences().sharedPrefs.getBoolean("BRAZE_FLAG", appMessaging)
        return brazeStatusValue
    }

    fun isInitialAccountMinor(): Boolean {
        return AppPreferences().sharedPrefs.getBoolean("INITIAL_ACCOUNT_CREATED_IS_MINOR", false)
    }

    fun getWarningSuffix(): String {
        return "  ⚠️"
    }

    fun isServerStatusOk(): Boolean {
        // An absent key reads as -1, so only a stored status of exactly 20 counts as OK.
        return AppPreferences().sharedPrefs.getInt("SERVER_STATUS_KEY", -1) == 20
    }

    fun isAutoTimeEnabled(context: Context): Boolean {
        // Reads the system setting for network-provided time, and only a value of 1 counts as
        // enabled.
        return Settings.Global.getInt(context.contentResolver, Settings.Global.AUTO_TIME, 0) == 1
    }

    fun isSupportedLocale(selectedLocale: String): Boolean {
        // Locale.toString gives "de", "en_GB", "fr_CA", "fr" and "it" for the constants, so bare
        // language codes sit alongside region-qualified ones.
        val supportedLocales = listOf(
            Locale.GERMAN.toString(),
            Locale.UK.toString(),
            Locale.CANADA_FRENCH.toString(),
            Locale.FRENCH.toString(),
            Locale.ITALIAN.toString(),
            "es_ES",
            "es_US",
            "fi_FI",
            "nb_NO",
            "nn_NO",
            "no_NO",
            "nl_NL",
            "sv_SE"
        )
        // Regional variants are folded onto a listed form before lookup. "de_AT" becomes "de",
        // "es_MX" becomes "es_ES", "fr_CA" stays as it is, and "en_US" is unchanged and
        // unsupported.
        val formattedLocale =
            // spanish in spain or US language selected by user
            if (selectedLocale.startsWith("es_") && selectedLocale != "es_US")
                "es_ES"
            // french in France or Canada language selected by user
            else if (selectedLocale.startsWith("fr_") && selectedLocale != Locale.CANADA_FRENCH.toString())
                Locale.FRENCH.toString()
            // enter region-specific formats here
            else if (selectedLocale.startsWith("de_") && selectedLocale != Locale.GERMAN.toString())
                Locale.GERMAN.toString()
            else if (selectedLocale.startsWith("nl_") && selectedLocale != "nl_NL")
                "nl_NL"
            else if (selectedLocale.startsWith("it_") && selectedLocale != Locale.ITALIAN.toString())
                Locale.ITALIAN.toString()
            else
                // passed in locale displays language in the selected region format
                selectedLocale

        return supportedLocales.contains(formattedLocale)
    }

    class AppPreferences
    {
        // Each new AppPreferences fetches the default preferences again, which is why the helpers
        // above construct one per read or write.
        val sharedPrefs : SharedPreferences = PreferenceManager.getDefaultSharedPreferences(TridentMainApplication.appContext())
    }

    /**
     * The app's default shared preferences, under each name callers read them by.
     */
    open class PreferencesProvider
    {
        // The JVM getter is renamed to sharedPreferences() so it does not clash with the explicit
        // getSharedPreferences() function below.
        @get:JvmName("sharedPreferences")
        val sharedPreferences : SharedPreferences = PreferenceManager.getDefaultSharedPreferences(TridentMainApplication.appContext())
        // Also renamed, for the same clash with getPreferences(); it always returns the same
        // instance as sharedPreferences.
        @get:JvmName("preferences")
        val preferences : SharedPreferences get() = sharedPreferences
        fun getSharedPreferences() : SharedPreferences = sharedPreferences
        fun getPreferences() : SharedPreferences = sharedPreferences
        fun provide() : SharedPreferences = sharedPreferences
    }

    /**
     * Adds nothing to PreferencesProvider, so it exposes the same default preferences.
     */
    class PreferenceStore : PreferencesProvider()

    const val PLATFORM_NAME = "Android"
    const val ABBR_APPLICATION_NAME = "FSL3"
}
