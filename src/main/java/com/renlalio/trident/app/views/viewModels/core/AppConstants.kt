/*
 * Gathers the app's fixed values into one AppConstants singleton. These cover time spans in
 * milliseconds or seconds, key and tag strings, glucose limits in whole units, nutrition input
 * ranges and patterns, intent action strings, and database column name lists. There is also one
 * lookup that turns a two-letter country code into a localized name. The nested interfaces and
 * objects only group names, so callers reach members as AppConstants.GlucoseThresholds.DANGER_LOW
 * and similar, without creating instances. The one method reads string resources through the
 * Context it is given; everything else is plain data read by other code.
 */
package com.renlalio.trident.app.views.viewModels.core

import android.content.Context
import com.renlalio.trident.app.services.sendTroubleshootingDataService.SendTroubleshootingDataService
import com.freestylelibre3.app.de.R
import org.apache.commons.lang3.Range
import org.joda.time.Years
import java.util.HashMap

/**
 * As a Kotlin object this has a single instance. Every const val below is inlined into calling
 * code at compile time, so after changing one, every module that uses it must be rebuilt to see
 * the new value.
 */
object AppConstants {
    /**
     * 60 × 1000 = 60,000 ms; the L suffix makes the product a Long, matching the other Long time
     * spans here.
     */
    const val MILLISECONDS_PER_MINUTE = 60 * 1000L
    /**
     * 90,000 ms is 90 s, and MILLISECONDS_120 is 120,000 ms, which is 2 minutes; the names give
     * the span in seconds, not the unit.
     */
    const val MILLISECONDS_90 = 90000L
    const val MILLISECONDS_120 = 120000L

    /**
     * Where string constants like these serve as stored keys, changing the text stops earlier
     * saved values from being found under the new text.
     */
    const val USER_EMAIL_ID = "USER_EMAIL_ID"
    const val WARMUP_REMAINING_MINUTES = "WARMUP_REMAINING_MINUTES"
    const val PREF_UNIQUE_ID = "PREF_UNIQUE_ID"
    const val SENSOR_READY_TIME = "SENSOR_READY_TIME"
    /**
     * 300,000 ms is 5 minutes, the same span as SIGNAL_LOSS_THRESHOLD below, but the two are
     * separate constants and change independently.
     */
    const val INVALID_GLUCOSE_READING_TIME = 300000L
    const val SENSOR_DRIFT_TIME = "SENSOR_DRIFT_TIME"
    const val LOGBOOK_DETAIL_SAVED_STATE = "LogBookDetailSavedState"
    /**
     * 5 × 60 × 1000 = 300,000 ms.
     */
    const val SIGNAL_LOSS_THRESHOLD = 5 * 60 * 1000L // The default value is 5 minutes.
    const val DELETE_HISTORIC_RECORDS_INITIAL_DELAY_FOR_ACTIVE_SENSOR = 10L
    const val DELETE_HISTORIC_RECORDS_INITIAL_DELAY_FOR_NON_ACTIVE_SENSOR = 2L
    /**
     * Of these three limits only the launch or resume case without an active sensor differs:
     * 10,000, against 5,000 for the other two.
     */
    const val DELETE_HIST_REC_THRESHOLD_LIMIT_FOR_BLE_GLUCOSE_READING = 5000L // The default value is 5000.
    const val DELETE_HIST_REC_THRESHOLD_LIMIT_FOR_APP_LAUNCH_OR_RESUME_EVENT_WITH_ACTIVE_SENSOR = 5000L // The default value is 5000.
    const val DELETE_HIST_REC_THRESHOLD_LIMIT_FOR_APP_LAUNCH_OR_RESUME_EVENT_WITH_NON_ACTIVE_SENSOR = 10000L // The default value is 10000.
    /**
     * 58,000 ms, two seconds short of a full minute.
     */
    const val BLE_CONNECT_RETRY_FREQUENCY = 58000L // 58 seconds

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms. The first three factors multiply as Int (86,400) before
     * the Long factor widens the result, which stays well inside Int range.
     */
    const val TWENTY_FOUR_HOURS_IN_MILLIS = 24 * 60 * 60 * 1000L

    const val KEY_TRANSITION_STATE_PREFERENCE = "SENSOR_TRANSITION_SHOWN_STATE"

    const val PATCH_EVENT_4011 = 4011
    /**
     * These two are in seconds, unlike the millisecond spans above: 60 × 60 = 3,600 s as the
     * ceiling and 60 s to start. An API that takes milliseconds needs them multiplied by 1,000.
     */
    const val MAX_BACKOFF_IN_SECONDS = 60 * 60L // 1 hour
    const val INITIAL_RETRY_DELAY_SECONDS = 60L // 1 minute

    const val LAST_USER_ACCOUNT_ID: String = "LAST_USER_ACCOUNT_ID"
    const val LAST_USER_LOGIN_ACCOUNT_ID: String = "LAST_USER_LOGIN_ACCOUNT_ID"

    /**
     * The stored text, kQueueUploadRecordIdLimit, differs from the constant's name, so searching
     * stored data for the name alone will not find this key.
     */
    const val UPLOAD_QUEUE_RECORDS_LIMIT = "kQueueUploadRecordIdLimit"

    /**
     * Character count of a sensor serial number: 9.
     */
    const val LIBRE3_SENSOR_SERIAL_NUMBER_LENGTH = 9
    /**
     * These defaults, 250 high and 70 low, equal DANGER_HIGH and ALLOWED_TARGET_MIN in
     * GlucoseThresholds. They are separate constants, so editing one does not move the other.
     */
    const val CONFIG_ALARM_GLUCOSE_HIGH_VALUE = 250
    const val CONFIG_ALARM_GLUCOSE_LOW_VALUE = 70

    /**
     * The span runs from 40 to 500, or from 40 to 400 with the US maximum; 40 and 500 match
     * SENSOR_MIN and SENSOR_MAX below.
     */
    const val CONFIG_MINIMUM_ACTIONABLE_VALUE = 40
    const val CONFIG_MAXIMUM_ACTIONABLE_VALUE_IN_US = 400
    const val CONFIG_MAXIMUM_ACTIONABLE_VALUE = 500

    const val CurrentGlucose: String = "CURRENT_GLUCOSE"

    // Dialog Tags
    const val TERMS_OF_USE_DIALOG_TAG: String = "TERMS_OF_USE_DIALOG_TAG"
    const val PRIVACY_NOTICE_DIALOG_TAG: String = "PRIVACY_NOTICE_DIALOG_TAG"

    /**
     * Account states are compared as exact, case-sensitive text, so "accountUser_SignedIn" and
     * "accountuser_signedin" are different values.
     */
    const val ACCOUNTLESS_USER = "accountless"
    const val ACCOUNT_USER_SIGNED_IN = "accountUser_SignedIn"
    const val ACCOUNT_USER_SIGNED_OUT = "accountUser_SignedOut"

    const val LINKED_BLE_DISCONNECTED_RECORD_NUMBER: String = "LINKED_BLE_DISCONNECTED_RECORD_NUMBER"
    const val SENSOR_LAST_READING_LIFE_COUNT: String = "SENSOR_LAST_READING_LIFE_COUNT"
    const val SENSOR_ERROR_TERMINATION: String = "SENSOR_ERROR_TERMINATION"
    const val BLE_DISCONNECT_TIME: String = "BLE_DISCONNECT_TIME"
    const val USER_IS_HOME_SCREEN: String = "USER_IS_HOME_SCREEN"
    /**
     * ANALYTICS_FLOW_TYPE names the entry, and newUser or oldUser are the two values shown for it.
     */
    const val ANALYTICS_NEW_USER: String = "newUser"
    const val ANALYTICS_OLD_USER: String = "oldUser"
    const val ANALYTICS_FLOW_TYPE: String = "analyticsFlowType"

    /**
     * Each of the three lookaheads scans ahead without consuming input, requiring at least one
     * uppercase letter, one lowercase letter and one digit anywhere. Then .{12,36} anchored by ^
     * and $ fixes the whole length. "Abcdefghijk1" (12 characters) matches; "abcdefghijk1" fails
     * for lack of an uppercase letter; an 11-character string fails on length. In Java regex, .
     * does not match a line break by default.
     */
    const val PASSWORD_REGEX: String = "^(?=.*?[A-Z])(?=.*?[a-z])(?=.*?[0-9]).{12,36}$"

    const val ACTION_LOGBOOK_SOURCEPAGE = "LogBookSourcePage"

    // Key for Phone warnings shown state
    const val KEY_PHONE_WARNING_STATE_PREFERENCE = "KEY_PHONE_WARNING_STATE_PREFERENCE"

    // Tag for Phone warnings dialog
    const val PHONE_WARNINGS_DIALOG_TAG = "PHONE_WARNINGS_DIALOG_TAG"

    const val INITIAL_ACCOUNT_CREATED_IS_MINOR: String = "INITIAL_ACCOUNT_CREATED_IS_MINOR"
    const val PARENT_PASSWORD_VALIDATED: String = "parentPasswordValidated"
    /**
     * Two digits, an optional single space, then three digits: "75001" and "75 001" both fit. The
     * pattern has no ^ or $, so it checks the whole string only under a full-match call such as
     * matches().
     */
    const val ZIPCODEREGEX_FR: String = "\\d{2}[ ]?\\d{3}"
    const val SERVER_STATUS_KEY: String = "SERVER_STATUS_KEY"
    const val BRAZE_STATUS_KEY: String = "BRAZE_FLAG"

    const val BRAZE_SESSION_TIMEOUT: String = "braze_timeout"
    const val BRAZE_JSON_CONFIG: String = "braze_json_config"
    const val KEY_STATUS_ZERO_DATE_PREF: String = "STATUS_ZERO_PREF"
    const val KEY_STATUS_TWENTY_DATE_PREF: String = "STATUS_TWENTY_PREF"
    const val TRANSITION_TEN_DAYS_THRESHOLD: Int = 10
    const val ALARM_INSERT_FAIL_DETECTION: String = "ALARM_INSERT_FAIL_DETECTION"
    const val ALARM_REPLACE_SENSOR_DETECTION: String = "ALARM_REPLACE_SENSOR_DETECTION"
    const val ALARM_SENSOR_ENDED_DETECTION: String = "ALARM_SENSOR_ENDED_DETECTION"
    const val SENSOR_ENDING_DATE: String = "SENSOR_ENDING_AT"

    const val FILE: String = "file"
    const val STRING_PICKER: String = "string_picker"
    const val CALENDAR_PICKER: String = "calendar_picker"
    const val TIME_PICKER: String = "time_picker"
    const val EDIT_LOG_BOOK: String  = "editLogBook"
    const val DISPLAY_VITAMINC_Dialog: String = "displayVitaminCDialog"

    const val RWE_STATUS: String = "rwe_status"


    /**
     * The same 50 years is held twice, as a Joda-Time Years and as a Long, so any change must be
     * made to both.
     */
    val DEFAULT_AGE: Years = Years.years(50)
    val DEFAULT_AGE_LONG: Long = 50L


    // Keys for prefs
    const val PREFS_MOCK_NETWORK_ENABLED: String = "PREFS_MOCK_NETWORK_ENABLED"

    const val PREFKEY_REMINDER_ALARM_PERMISSION_AVAILABLE: String = "PREFKEY_REMINDER_ALARM_PERMISSION_AVAILABLE"
    const val PREFKEY_UDO_LOG_STATUS: String = "PREFKEY_UDO_LOG_STATUS"

    // Debug Drawer options
    const val PREFKEY_DEBUG_DRAWER_MOCK_SERVER_OPTION_SELECTED: String = "PREFKEY_DEBUG_DRAWER_MOCK_SERVER_OPTION_SELECTED"
    const val PREFKEY_DEBUG_DRAWER_NFC_ACTIVATION_OPTION_SELECTED: String = "PREFKEY_DEBUG_DRAWER_NFC_ACTIVATION_OPTION_SELECTED"
    const val PREFKEY_DEBUG_DRAWER_APP_STOPPED_ALARM_ENABLED: String = "PREFKEY_DEBUG_DRAWER_APP_STOPPED_ALARM_ENABLED"
    const val PREFKEY_DEBUG_DRAWER_LABELING_SERVER_OPTION: String = "PREFKEY_DEBUG_DRAWER_LABELING_SERVER_OPTION"
    const val PREFKEY_DEBUG_DRAWER_ALARM_MANAGER_SERVICE_CHECK_ALARM_ENABLED: String = "PREFKEY_DEBUG_DRAWER_ALARM_MANAGER_SERVICE_CHECK_ALARM_ENABLED"
    const val PREFKEY_DEBUG_DRAWER_TIME_CHECK: String = "PREFKEY_DEBUG_DRAWER_TIME_CHECK"
    const val PREFKEY_DEBUG_DRAWER_TIME_CHECK_SUPPRESS: String = "PREFKEY_DEBUG_DRAWER_TIME_CHECK_SUPPRESS"

    // Sensor Status Values
    enum class SensorStatusCode(val rawValue: Int) {
        /**
         * rawValue runs 1 to 5 while the enum ordinal runs 0 to 4. Code that converts an Int must
         * compare against rawValue; ScanError has rawValue 1 but ordinal 0.
         */
        ScanError(1),
        IncompatibleSensor(2),
        ReplaceSensor(3),
        SensorEnded(4),
        SensorNotYours(5)
    }


    /**
     * Two levels of lookup: the outer key is an entity name and the inner key is one of its
     * columns, here configName, which also appears in DatabaseColumns.AppConfigEntityCols. Each
     * inner key gives a list of values of that column. hashMapOf builds a mutable HashMap, and the
     * declared type exposes it as one.
     */
    val restrictedRecordMap: HashMap<String, HashMap<String, List<String>>> = hashMapOf(
        "appConfigEntity" to hashMapOf(
            "configName" to listOf(
                "appRegistrationNumber",
                "_libreviewUserTokenKey_",
                "_libreviewAccountIdKey_",
                "_libreviewDidAcceptCRMAgreement_",
                "_libreviewFirstNameKey_",
                "_libreviewLastNameKey_",
                "_libreviewGuardianFirstNameKey_",
                "_libreviewGuardianLastNameKey_",
                "_libreviewUserNameKey_",
                "_libreviewDateOfBirthKey_",
                "_libreviewEmailKey_",
                "_libreviewCountryKey_",
                "_libreviewUserNameKey_",
                "_libreviewAccountIdKey_",
                "_libreviewMinorRuleKey_",
                "_libreviewTransitionableSensorSerialNumberKey_",
                "installationId",
                "overriddenSerialNumberKey",
                "_libreviewCultureKey_",
                "_libreviewTimezoneKey_",
                "_libreviewDomainDataKey_",
                "_libreviewConsentsKey_",
                "_libreviewLastloginAccountIdKey_",
            )
        ),
    )


    /**
     * The interface only carries a companion object, so these values are read through the
     * interface name without any instance. The acceptable reporting limits are 400 to 500 for the
     * high limit and 40 to 50 for the low limit.
     */
    interface GlucoseThresholds {
        companion object {
            // The minimum high acceptable reporting glucose reading value is always 400.
            const val MINIMUM_REPORTING_LIMIT_HIGH: Int = 400

            // The maximum high acceptable reporting glucose reading value is always 500.
            const val MAXIMUM_REPORTING_LIMIT_HIGH: Int = 500

            // The minimum low acceptable reporting glucose reading value is always 40.
            const val MINIMUM_REPORTING_LIMIT_LOW: Int = 40

            // The maximum low acceptable reporting glucose reading value is always 50.
            const val MAXIMUM_REPORTING_LIMIT_LOW: Int = 50

            const val DANGER_LOW: Int = 54

            const val DANGER_HIGH: Int = 250

            const val DEFAULT_TARGET_MIN: Int = 180

            const val DEFAULT_TARGET_MIN_70: Int = 70

            const val DEFAULT_TARGET_MAX: Int = 250

            const val DEFAULT_TARGET_MAX_180: Int = 180

            const val ALLOWED_TARGET_MAX: Int = 180

            const val ALLOWED_TARGET_MIN: Int = 70

            /**
             * The sentinel −1 lies below SENSOR_MIN (40), so it cannot equal any reading inside
             * the sensor range.
             */
            const val INVALID: Int = -1

            const val SENSOR_MIN: Int = 40

            const val SENSOR_MAX: Int = 500

            /**
             * These labels are display text for readings beyond the range, not numbers, so they
             * must be checked before any numeric parsing.
             */
            const val kOutOfRangeHi: String = "HI"

            const val kOutOfRangeLo: String = "LO"

            const val NAN: String = "NAN"

            const val WARNING_ICON_TYPE: String = "WARNING_ICON_TYPE"

            const val REPORTING_INCREMENT_LOW: Int = 5

            const val REPORTING_INCREMENT_HIGH: Int = 10

            const val REPORTING_INCREMENT_MMOL_HIGH: Int = 15

            /**
             * Built from the constants above in this order: DANGER_LOW 54, ALLOWED_TARGET_MIN 70,
             * DEFAULT_TARGET_MAX_180 180, DANGER_HIGH 250, DEFAULT_TARGET_MAX 250, giving [54, 70,
             * 180, 250, 250].
             */
            private val TIME_IN_RANGES_DEFAULT_BOUNDS: IntArray = intArrayOf(DANGER_LOW, ALLOWED_TARGET_MIN, DEFAULT_TARGET_MAX_180, DANGER_HIGH, DEFAULT_TARGET_MAX)

            /**
             * Hands back the stored array itself on every call, not a copy.
             */
            fun getTimeInRangeDefaultBounds(): IntArray {
                return TIME_IN_RANGES_DEFAULT_BOUNDS
            }
        }
    }

    /**
     * Range.between from Commons Lang includes both ends, so 0.0 and 400.0 grams are inside
     * VALID_RANGE_GRAMS, and 400.1 is outside it.
     */
    object NutritionInputLimits {
        val VALID_RANGE_GRAMS: Range<Double> = Range.between(0.0, 400.0)
        val VALID_RANGE_SERVINGS: Range<Double> = Range.between(0.0, 40.0)
        /**
         * Stepping from 10 by SERVING_GRAMS_INCREMENT (0.5) reaches 15 after ten steps, giving 11
         * values in all, both ends included.
         */
        val VALID_RANGE_SERVING_GRAMS: Range<Float> = Range.between(10f, 15f)

        const val SERVING_GRAMS_INCREMENT: Float = 0.5f
        /**
         * Any number of digits, then optionally one separator (period, comma or the Arabic decimal
         * separator ٫) followed by at most one digit. "12.5" and "12,5" match, "12.25" fails, and
         * an empty string matches because every part is optional. In a Kotlin string \$ is a
         * literal dollar sign, so the regex gets its end anchor.
         */
        const val INSULIN_UNITS_TEXT_FORMAT: String = "^\\d*([.,٫]\\d?)?\$"
    }

    /**
     * Each public property is a getter that reads its private backing var on every access. Those
     * vars are private to this companion and nothing here reassigns them, so the returned keys
     * stay fixed.
     */
    interface AlarmTypeKeys {
        companion object {
            val lowGlucoseAlarm: String
                get() = LOW_GLUCOSE_ALARM

            val fixedLowGlucoseAlarm: String
                get() = FIXED_LOW_GLUCOSE_ALARM

            val highGlucoseAlarm: String
                get() = HIGH_GLUCOSE_ALARM

            val signalLossAlarm: String
                get() = SIGNAL_LOSS_ALARM

            private var HIGH_GLUCOSE_ALARM = "highGlucoseAlarm"

            private var LOW_GLUCOSE_ALARM = "lowGlucoseAlarm"

            private var FIXED_LOW_GLUCOSE_ALARM = "fixedLowGlucoseAlarm"

            private var ERRORS = "errors"

            private var SIGNAL_LOSS_ALARM = "signalLossAlarm"
        }
    }

    /**
     * Only sendLogsFailedTag is public. The other tag values are private to this companion object
     * and cannot be read from outside it.
     */
    interface LogTags  {
        companion object {

            private var SENSOR_EXPIRED_TAG = "SensorExpired"

            private var TIMER_EXPIRATION_TAG = "TimerExpiration"

            private var SEND_LOGS_FAILED_TAG = "SendLogsFailed"

            private var ALARMS_UNAVAILABLE_TAG = "AlarmsUnavailable"

            val sendLogsFailedTag: String
                get() = SEND_LOGS_FAILED_TAG
        }
    }

    /**
     * RUNTIME retention keeps the annotation visible to reflection while the app runs. Its
     * companion holds intent action strings that share one package-style prefix.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class AlarmActions {
        companion object {
            /**
             * These const strings can appear wherever a compile-time constant is needed.
             * sensorAlarmAction below is a getter, so it cannot appear in an annotation argument.
             */
            const val ALARM_SERVICE_CHECK = "com.freestylelibre3.app.de.action.ALARM_SERVICE_CHECK"

            const val ALARM_APP_NOT_RUNNING = "com.freestylelibre3.app.de.action.ALARM_APP_NOT_RUNNING"

            const val ALARM_BRAZE_CONFIG_DOWNLOAD = "com.freestylelibre3.app.de.action.ALARM_BRAZE_CONFIG_DOWNLOAD"

            const val BLE_CONNECT_RETRY = "com.freestylelibre3.app.de.action.BLE_CONNECT_RETRY"

            // Intent action for sensor alarms.
            val sensorAlarmAction: String
                get() = "com.freestylelibre3.app.de.action.SENSOR_ALARM"
        }
    }

    // Debug Drawer Options
    enum class NfcActivationOption(private val title: String) {
        /**
         * title is private to the enum, so outside code can read only the constant names (DEFAULT,
         * FAIL_FIRST, FAIL_ALWAYS), not the display text.
         */
        DEFAULT("Default"),
        FAIL_FIRST("NFC Activation - Fail First"),
        FAIL_ALWAYS("NFC Activation - Fail Always")
    }


    /**
     * Column names for each stored entity, listed as plain strings. A rename in the stored schema
     * must be repeated here by hand, since nothing ties these arrays to the entity definitions.
     */
    object DatabaseColumns {
        val AlarmConfigEntityCols: Array<String> = arrayOf(
            "id",
            "alarmType",
            "enabled",
            "threshold",
            "soundType",
            "soundSetting",
            "tolerance",
            "f_high",
            "overrideDND"
        )

        val AlarmDetailEntity: Array<String> = arrayOf(
            "id",
            "lifeCount",
            "recordNumber",
            "timestampUTC",
            "alarmType",
            "isCleared",
            "isDismissed",
            "isInEpisode",
            "isPresented",
            "isUserCleared",
            "isUserDismissed",
            "isAutoDismissed",
            "repeatCount"
        )

        val AppConfigEntityCols: Array<String> = arrayOf(
            "configName",
            "id",
            "configType",
            "configValue",
            "source"
        )

        val AppEventEntityCols: Array<String> = arrayOf(
            "id",
            "eventType",
            "timestampUTC",
            "timeZone",
            "eventParams",
            "eventData",
            "display"
        )

        /**
         * The longest list here, naming reading values, alarm flags, sensor state and raw data for
         * each glucose reading.
         */
        val GlucoseReadingEntityCols: Array<String> = arrayOf(
            "compositeKey",
            "notes",
            "extendedUDOflag",
            "id",
            "sensor",
            "lifeCount",
            "timestampUTC",
            "timeZone",
            "currentGlucose",
            "uncappedGlucose",
            "historicGlucose",
            "resultRange",
            "trend",
            "rateOfChange",
            "historicDqFlag",
            "actionable",
            "sensorCondition",
            "esaDuration",
            "alarmPresentFlag",
            "alarmRemoveFlag",
            "alarmEpisodeFlag",
            "glycemicAlarmStatus",
            "projectedGlucose",
            "notes",
            "temperature",
            "rawData",
            "extendedUDOFlag",
            "rssi",
            "isWarmup",
            "viewed"
        )

        val NoteElementEntityCols: Array<String> = arrayOf(
            "id",
            "noteType",
            "subType",
            "noteValue",
            "servingSize",
        )

        val NotesEntityCols: Array<String> = arrayOf(
            "id",
            "timestampUTC",
            "timestampLocal",
            "timeZone",
            "glucoseReading",
            "noteElements",
            "isDeleted"
        )

        val ReminderEntityCols: Array<String> = arrayOf(
            "id",
            "reminderType",
            "enabled",
            "reminderCode",
            "repeatType",
            "intervalMillis",
            "intervalType",
            "createdTime",
            "alarmFiringTime",
            "timeZone"
        )

        val SensorEntityCols: Array<String> = arrayOf(
            "id",
            "serialNumber",
            "sensorUID",
            "productType",
            "localization",
            "generation",
            "hwVersion",
            "swVersion",
            "fwVersion",
            "activationDateUtc",
            "blePIN",
            "warmupDuration",
            "wearDuration",
            "currentLifeCount",
            "lastHistoricReading",
            "status",
            "factoryData"
        )

        val SensorEventEntityCols: Array<String> = arrayOf(
            "id",
            "sensor",
            "lifeCount",
            "timestampUTC",
            "eventCode",
            "eventValue"
        )

        /**
         * One next-id counter for each entity type whose columns are listed above, plus its own
         * id.
         */
        val SequenceEntityCols: Array<String> = arrayOf(
            "id",
            "nextSensorId",
            "nextGlucoseReadingId",
            "nextSensorEventId",
            "nextNoteId",
            "nextNoteElementId",
            "nextAppConfigId",
            "nextAppEventId",
            "nextAlarmConfigId",
            "nextReminderId",
            "nextUploadQueueId"
        )

        /**
         * Each queued upload record is identified by a recordNumber and a recordType, not by a
         * copy of its data.
         */
        val UploadQueueRecordEntityCols: Array<String> = arrayOf(
            "id",
            "recordNumber",
            "recordType"
        )
    }

    /**
     * OTHER stores the text "undetermined", not "other", so code reading or writing stored values
     * must use genderValue rather than the enum name.
     */
    enum class Gender(val genderValue: String) {
        MALE("male"),
        FEMALE("female"),
        OTHER("undetermined")
    }

    // Get Localized Country Name
    fun getLocalizedCountryName(context: Context, countryCode: String): String {
        // The input is uppercased first (Kotlin's uppercase() ignores the device locale), so "de"
        // and "DE" both return the German name. Leading or trailing spaces are not trimmed, so "
        // de" matches no branch. Any code not listed, such as "XX", falls to else and returns an
        // empty string rather than throwing.
        when (countryCode.uppercase()) {
            "AE" -> return context.getString(R.string.countryName_AE)
            "AG" -> return context.getString(R.string.countryName_AG)
            "AR" -> return context.getString(R.string.countryName_AR)
            "AT" -> return context.getString(R.string.countryName_AT)
            "AU" -> return context.getString(R.string.countryName_AU)
            "AZ" -> return context.getString(R.string.countryName_AZ)
            "BE" -> return context.getString(R.string.countryName_BE)
            "BH" -> return context.getString(R.string.countryName_BH)
            "BR" -> return context.getString(R.string.countryName_BR)
            "BS" -> return context.getString(R.string.countryName_BS)
            "BW" -> return context.getString(R.string.countryName_BW)
            "BY" -> return context.getString(R.string.countryName_BY)
            "BZ" -> return context.getString(R.string.countryName_BZ)
            "CA" -> return context.getString(R.string.countryName_CA)
            "CH" -> return context.getString(R.string.countryName_CH)
            "CL" -> return context.getString(R.string.countryName_CL)
            "CN" -> return context.getString(R.string.countryName_CN)
            "CO" -> return context.getString(R.string.countryName_CO)
            "CR" -> return context.getString(R.string.countryName_CR)
            "CY" -> return context.getString(R.string.countryName_CY)
            "DE" -> return context.getString(R.string.countryName_DE)
            "DK" -> return context.getString(R.string.countryName_DK)
            "DO" -> return context.getString(R.string.countryName_DO)
            "DZ" -> return context.getString(R.string.countryName_DZ)
            "EC" -> return context.getString(R.string.countryName_EC)
            "ES" -> return context.getString(R.string.countryName_ES)
            "FI" -> return context.getString(R.string.countryName_FI)
            "FR" -> return context.getString(R.string.countryName_FR)
            "GB" -> return context.getString(R.string.countryName_GB)
            "GR" -> return context.getString(R.string.countryName_GR)
            "HK" -> return context.getString(R.string.countryName_HK)
            "IE" -> return context.getString(R.string.countryName_IE)
            "IL" -> return context.getString(R.string.countryName_IL)
            "IS" -> return context.getString(R.string.countryName_IS)
            "IT" -> return context.getString(R.string.countryName_IT)
            "JO" -> return context.getString(R.string.countryName_JO)
            "JP" -> return context.getString(R.string.countryName_JP)
            "KR" -> return context.getString(R.string.countryName_KR)
            "KW" -> return context.getString(R.string.countryName_KW)
            "KZ" -> return context.getString(R.string.countryName_KZ)
            "LB" -> return context.getString(R.string.countryName_LB)
            "LU" -> return context.getString(R.string.countryName_LU)
            "MT" -> return context.getString(R.string.countryName_MT)
            "MX" -> return context.getString(R.string.countryName_MX)
            "MY" -> return context.getString(R.string.countryName_MY)
            "NL" -> return context.getString(R.string.countryName_NL)
            "NO" -> return context.getString(R.string.countryName_NO)
            "NZ" -> return context.getString(R.string.countryName_NZ)
            "OM" -> return context.getString(R.string.countryName_OM)
            "PA" -> return context.getString(R.string.countryName_PA)
            "PE" -> return context.getString(R.string.countryName_PE)
            "PL" -> return context.getString(R.string.countryName_PL)
            "PT" -> return context.getString(R.string.countryName_PT)
            "QA" -> return context.getString(R.string.countryName_QA)
            "RU" -> return context.getString(R.string.countryName_RU)
            "SA" -> return context.getString(R.string.countryName_SA)
            "SE" -> return context.getString(R.string.countryName_SE)
            "SG" -> return context.getString(R.string.countryName_SG)
            "TH" -> return context.getString(R.string.countryName_TH)
            "TR" -> return context.getString(R.string.countryName_TR)
            "TT" -> return context.getString(R.string.countryName_TT)
            "TW" -> return context.getString(R.string.countryName_TW)
            "US" -> return context.getString(R.string.countryName_US)
            "UY" -> return context.getString(R.string.countryName_UY)
            "VE" -> return context.getString(R.string.countryName_VE)
            "ZA" -> return context.getString(R.string.countryName_ZA)
            "ZW" -> return context.getString(R.string.countryName_ZW)
            else -> return ""
        }
    }

    // Encrypted one-step key; the real key bytes are supplied at build time.
    val ONE_STEP_KEY_ENCRYPTED: ByteArray = SendTroubleshootingDataService.byteArrayOfInts(
        0x00, 0x00, 0x00, 0x00
    )
}
