/*
 * Sets up the default Realm database only once per process. initRealm initializes Realm, gets the
 * encryption key, and installs an encrypted configuration with a name and a migration as the
 * default. The key is created on first use and stored only in wrapped form, as Base64 in private
 * shared preferences. Later starts unwrap the stored key. RealmTableName maps record kinds to raw
 * string names.
 */
package com.renlalio.trident.app.database

import android.content.Context
import android.util.Base64
import com.renlalio.trident.app.frameworks.mobileservices.libre3.security.Libre3SKBCryptoLib
import io.realm.Realm
import io.realm.RealmConfiguration
import migration.RealmSchemaMigration
import java.io.File

object RealmDatabaseSetup {

    /**
     * Only prodSchemaVersion is passed to the builder below.
     */
    private const val debugSchemaVersion: Long = 5
    private const val prodSchemaVersion: Long = 5

    private fun getOrCreateEncryptionKey(context: Context): ByteArray {
        val libSec = Libre3SKBCryptoLib()
        val sharedPrefs =
            context.getSharedPreferences("AppDetailsForRealmDatabase", Context.MODE_PRIVATE)
        val sharedPrefDBIdentifier = "DBIdentifier"
        val DBIdentifier = sharedPrefs.getString(sharedPrefDBIdentifier, null)
        // When no key is stored yet, this generates one, saves its wrapped form and returns the
        // unwrapped key for this launch.
        if (DBIdentifier == null) {
            val unwrappedKey = libSec.generateDBEncryptionKey()
            val wrappedKey = libSec.wrapDBEncryptionKey(unwrappedKey)
            sharedPrefs.edit().putString(
                sharedPrefDBIdentifier,
                Base64.encodeToString(wrappedKey, Base64.DEFAULT)
            ).apply()
            return unwrappedKey
        }
        else {
            // The stored value is the wrapped key in Base64, so it is decoded before it is
            // unwrapped.
            val existingWrappedKey = Base64.decode(DBIdentifier, Base64.DEFAULT)
            return libSec.unWrapDBEncryptionKey(existingWrappedKey)
        }
    }

    fun initRealm(context: Context) {
        // A non-null default configuration means setup has already run, so repeated calls do
        // nothing.
        if (Realm.getDefaultConfiguration() == null) {
            Realm.init(context)
            val directory = File(context.filesDir.canonicalPath)
            val encryptionKey = getOrCreateEncryptionKey(context)

            // Writes on the UI thread are disallowed, so database writes must run off the main
            // thread.
            val realmConfiguration = RealmConfiguration.Builder()
                .name("trident.realm")
                .directory(directory)
                .migration(RealmSchemaMigration())
                .schemaVersion(prodSchemaVersion)
                .allowWritesOnUiThread(false)
                .apply {
                    encryptionKey(encryptionKey)
                }
                .build()
            Realm.setDefaultConfiguration(realmConfiguration)
        }
    }

    /**
     * Record names, each with its raw string value.
     *
     * @property rawValue is the raw string value of the table enum.
     */
    enum class RealmTableName(private val rawValue: String) {

        SENSOR_EVENTS("sensorEvents"),

        CURRENT_READING("currentReading"),

        HISTORIC_READING("historicalReading"),

        VIEWED_READING("viewedReading"),

        ALARM_CONFIG("alarmConfig"),

        NOTE("note"),

        BLE_CONNECT("bleConnect"),

        ALARM_DETAIL("alarmDetail"),

        SCAN_ERROR("scanError"),

        SENSOR_ENDED("sensorEnded"),

        ALARM_STATE_CHANGED("alarmStateChanged")

    }
}
