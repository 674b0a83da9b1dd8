package com.renlalio.trident.app.services.numera

import b6.b_2
import b6.c_2
import com.renlalio.trident.app.ui.libreview.data.GenderPOBDetails
import com.renlalio.trident.app.ui.libreview.data.UserConsentsLogin
import com.renlalio.trident.app.ui.libreview.data.UserConsentsStatus
import com.renlalio.trident.app.upload.UDOWorker.UDODataUpload
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import o8.a_2
import o8.f_2
import o8.j_2
import o8.o_2
import o8.p_2
import o8.t_2
import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.joda.time.format.ISODateTimeFormat
import app.units.GlucoseUnit
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

interface NumeraWebApi {
    companion object {
        const val API_AUTHENTICATE_USER = "authenticateUser"
        const val API_REGISTER_USER = "registerUser"

        const val SECURITY_RESPONSE_TYPE1 = 411
        const val SECURITY_RESPONSE_TYPE2 = 429

        // statuses
        const val SUCCESS = 0
        /**
         * Status values overlap across calls. 12 is also NS_DUPLICATE_USER and
         * REGISTER_PASSWORD_RESET_CHANGE_CONTEXT. 15 is INVALID_DOMAIN and
         * REGISTER_PASSWORD_RESET_REPEAT. 16 is NS_INVALID_USER_PROFILE_UPDATE, INVALID_APP_KEY
         * and REGISTER_PASSWORD_RESET_SEQUENTIAL_VALUE. Read a status only against the call that
         * returned it; a single when over all of these would leave duplicate branches unreachable.
         */
        const val DUPLICATE_EMAIL = 11
        const val DUPLICATE_USERNAME = 12
        const val NS_DUPLICATE_USER = 12
        const val NS_INVALID_USER_PROFILE_UPDATE = 16
        const val NS_DUPLICATE_PROFESSIONAL_ACCOUNT = 13

        // Authentication
        const val INVALID_USER = 10
        const val INVALID_DOMAIN = 15
        const val INVALID_APP_KEY = 16
        const val INVALID_DEVICE = 20
        /**
         * A string, not a numeric status: it is compared with NumeraResponse.reason, not with
         * status.
         */
        const val INVALID_DEVICE_REASON = "wrongDeviceForUser"
        const val INVALID_TOKEN = 24

        // registration status
        const val INVALID_USER_NAME = 29

        // updateKnownPassword status
        const val REGISTER_PASSWORD_RESET_CHANGE_CONTEXT = 12
        const val REGISTER_PASSWORD_RESET_REPEAT = 15
        const val REGISTER_PASSWORD_RESET_DICTIONARY = 17
        const val REGISTER_PASSWORD_RESET_SEQUENTIAL_VALUE = 16

        // registration status
        const val DUPLICATE_PROFESSIONAL_ACCOUNT = 51
        const val WRONG_REGION = 52
        const val INVALID_REGION_NOT_SUPPORTED = 50
        const val INVALID_VERSION = 37

        // upload status
        const val INVALID_TOKEN_UPLOAD = 5

        // updateKnownPassword status
        const val INVALID_PASSWORD = 25

        // authenticateUser status
        const val UNEXPECTED_ERROR = 26
        const val ACCOUNT_LOCKED = 60
        const val USER_DOES_NOT_EXIST = 27


        // delete account status
        const val COULD_NOT_DELETE_ACCOUNT = 500

        const val INVALID_REGISTRATION_PARAMETERS = 30
    }

    /**
     * Each rawValue repeats its constant's name, so renaming a constant leaves its rawValue
     * unchanged unless the string is edited too.
     */
    enum class NetworkAPICall(val rawValue : String) {
        API_REGISTER_USER("API_REGISTER_USER"),
        AUTHENTICATE_LOGIN("AUTHENTICATE_LOGIN"),
        AUTHENTICATE_PARENT_PASSWORD("AUTHENTICATE_PARENT_PASSWORD"),
        AUTHENTICATE_CHANGE_PASSWORD("AUTHENTICATE_CHANGE_PASSWORD"),
        AUTHENTICATE_UPDATE_PROFILE("AUTHENTICATE_UPDATE_PROFILE")
    }

    /**
     * Base for request bodies that carry GatewayType and Domain. Calls such as getVersion,
     * getUserName and resetPassword take these two values as separate arguments instead.
     */
    open class BaseApiParameters() {

        @c_2("GatewayType")
        var gatewayType: String? = null

        @c_2("Domain")
        var domain: String? = null
    }

    open class ChangePasswordResult {
        @c_2("AccountId")
        var accountId: String? = null
    }

    class ChangePasswordParameters : BaseApiParameters() {
        @c_2("UserName")
        var userName: String? = null

        @c_2("NewPassword")
        var password: String? = null

        @c_2("UserToken")
        var userToken: String? = null
    }

    open class AuthenticationData : ChangePasswordResult() {
        @c_2("UserToken")
        var userToken: String? = null
    }

    class AuthenticationResult : AuthenticationData() {
        @c_2("FirstName")
        var firstName: String? = null

        @c_2("LastName")
        var lastName: String? = null

        @b_2(LocalDateJsonAdapter::class)
        @c_2("DateOfBirth")
        var dateOfBirth: LocalDate? = null

        @c_2("Email")
        var email: String? = null

        @c_2("UserName")
        var userName: String? = null

        @c_2("Country")
        var country: String? = null

        @c_2("Culture")
        var culture: String? = null

        @c_2("Timezone")
        var timeZone: String? = null

        @c_2("DomainData")
        var domainData: String? = null

        @c_2("AccountID")
        var accountID: String? = null

        @c_2("Consents")
        var consents: UserConsentsStatus? = null

        /**
         * Details of the parent/guardian of a minor user.
         */
        @c_2("GuardianFirstName")
        var parentFirstName: String? = null

        /**
         * Details of the parent/guardian of a minor user.
         */
        @c_2("GuardianLastName")
        var parentLastName: String? = null

        /**
         * Minor rule enum value
         */
        @c_2("MinorRule")
        var minorRule: Int = 0
    }

    /**
     * Same fields as AuthenticationResult. Only the date of birth differs: a java.util.Date
     * through DateJsonAdapter instead of a LocalDate, with the same yyyyMMdd text. This is the
     * result type of authenticateUser2.
     */
    class AuthenticationResult2 : AuthenticationData() {
        @c_2("FirstName")
        var firstName: String? = null

        @c_2("LastName")
        var lastName: String? = null

        @b_2(DateJsonAdapter::class)
        @c_2("DateOfBirth")
        var dateOfBirth: Date? = null

        @c_2("Email")
        var email: String? = null

        @c_2("UserName")
        var userName: String? = null

        @c_2("Country")
        var country: String? = null

        @c_2("Culture")
        var culture: String? = null

        @c_2("Timezone")
        var timeZone: String? = null

        @c_2("DomainData")
        var domainData: String? = null

        @c_2("AccountID")
        var accountID: String? = null

        @c_2("Consents")
        var consents: UserConsentsStatus? = null

        /**
         * Details of the parent/guardian of a minor user.
         */
        @c_2("GuardianFirstName")
        var parentFirstName: String? = null

        /**
         * Details of the parent/guardian of a minor user.
         */
        @c_2("GuardianLastName")
        var parentLastName: String? = null

        /**
         * Minor rule enum value
         */
        @c_2("MinorRule")
        var minorRule: Int = 0
    }

    open class ProfileParameters : BaseApiParameters() {
        @c_2("UserName")
        var userName: String? = null

        @c_2("FirstName")
        var firstName: String? = null

        @c_2("LastName")
        var lastName: String? = null

        @c_2("Email")
        var email: String? = null

        @c_2("Country")
        var country: String? = null

        @c_2("Culture")
        var appCultureCode: String? = null

        @b_2(LocalDateJsonAdapter::class)
        @c_2("DateOfBirth")
        var dateOfBirth: LocalDate? = null

        @c_2("GuardianFirstName")
        var guardianFirstName: String? = null

        @c_2("GuardianLastName")
        var guardianLastName: String? = null

        @c_2("DomainData")
        var domainData: String? = null

        @c_2("Details")
        var details: GenderPOBDetails? = null
    }

    /**
     * Mirror of ProfileParameters with a Date birth date through DateJsonAdapter. Unlike
     * ProfileParameters it has no Details field.
     */
    open class ProfileParameters2 : BaseApiParameters() {
        @c_2("UserName")
        var userName: String? = null

        @c_2("FirstName")
        var firstName: String? = null

        @c_2("LastName")
        var lastName: String? = null

        @c_2("Email")
        var email: String? = null

        @c_2("Country")
        var country: String? = null

        @c_2("Culture")
        var appCultureCode: String? = null

        @b_2(DateJsonAdapter::class)
        @c_2("DateOfBirth")
        var dateOfBirth: Date? = null

        @c_2("GuardianFirstName")
        var guardianFirstName: String? = null

        @c_2("GuardianLastName")
        var guardianLastName: String? = null

        @c_2("DomainData")
        var domainData: String? = null
    }

    class RegisterParameters : ProfileParameters() {
        @c_2("Password")
        var password: String? = null

        /**
         * The culture used by the phone.
         */
        @c_2("PhoneLanguage")
        var phoneCultureCode: String? = null

        @c_2("Timezone")
        var timeZone: String? = null

        @c_2("DeviceId")
        var applicationId: String? = null

        /**
         * Defaults to false rather than null, so an agreement never set looks the same as one
         * declined.
         */
        @c_2("CrmAgreement")
        var crmAgreement: Boolean = false

        @c_2("Consents")
        var consents: UserConsentsLogin? = null
    }

    class RegisterActiveDeviceParameters : BaseApiParameters() {

        @c_2("ActiveDeviceId")
        var activeDeviceId: String? = null

        @c_2("UserToken")
        var userToken: String? = null
    }

    class ProfileUpdateParameters : ProfileParameters() {
        @c_2("UserToken")
        var userToken: String? = null
    }

    class ProfileUpdateParameters2 : ProfileParameters2() {
        @c_2("UserToken")
        var userToken: String? = null
    }

    class GetProfileParameters : BaseApiParameters() {
        @c_2("UserToken")
        var userToken: String? = null
    }

    class AuthenticateParameters : BaseApiParameters() {
        @c_2("UserName")
        var userName: String? = null

        @c_2("Password")
        var password: String? = null

        /**
         * Defaults to false, so this is false unless a caller sets it.
         */
        @c_2("SetDevice")
        var setDevice: Boolean = false

        @c_2("Culture")
        var appCultureCode: String? = null

        @c_2("DeviceId")
        var applicationId: String? = null
    }

    class GetConfigParameters : BaseApiParameters() {
        @c_2("appVersion")
        var appVersion: String? = null

        @c_2("country")
        var country: String? = null

        @c_2("deviceManufacturer")
        var deviceManufacturer: String? = null

        @c_2("deviceModel")
        var deviceModel: String? = null
    }

    class GetConsentParameters : BaseApiParameters() {
        @c_2("UserToken")
        var userToken: String? = null

        @c_2("Type")
        var type: String? = null

        /**
         * Nullable, so a null here is distinct from an explicit false.
         */
        @c_2("Consent")
        var consent: Boolean? = null
    }

    class DomainDataUpdateParameters : BaseApiParameters() {
        @c_2("UserToken")
        var userToken: String? = null

        @c_2("FirstName")
        var firstName: String? = null

        @c_2("LastName")
        var lastName: String? = null

        /**
         * A plain string with no date adapter, so the caller must supply text already in the
         * expected layout.
         */
        @c_2("DateOfBirth")
        var dateOfBirth: String? = null

        @c_2("GuardianFirstName")
        var guardianFirstName: String? = null

        @c_2("GuardianLastName")
        var guardianLastName: String? = null

        @c_2("DomainData")
        var domainData: String? = null
    }

    class PasswordResetResult {
        @c_2("Message")
        var message: String? = null

        @c_2("UserName")
        var userName: String? = null
    }

    open class ErrorData {
        /**
         * Defaults to UNEXPECTED_ERROR, so an error body with no code still reads as an error
         * rather than as 0.
         */
        @c_2("code")
        var code: Int = UNEXPECTED_ERROR

        @c_2("message")
        var message: String? = null

        @c_2("data")
        var data: EmbeddedErrorData? = null
    }

    open class EmbeddedErrorData {
        @c_2("key")
        var key: String? = null

        @c_2("limit")
        var limit: Int? = null

        @c_2("regex")
        var regexString: String? = null
    }

    class ProfileFetchResult {
        @c_2("UserName")
        var userName: String? = null

        @c_2("FirstName")
        var firstName: String? = null

        @c_2("LastName")
        var lastName: String? = null

        @c_2("GuardianFirstName")
        var guardianFirstName: String? = null

        @c_2("GuardianLastName")
        var guardianLastName: String? = null

        @b_2(LocalDateJsonAdapter::class)
        @c_2("DateOfBirth")
        var dateOfBirth: LocalDate? = null

        @c_2("Email")
        var email: String? = null

        @c_2("IsHCP")
        var isHCP: Boolean? = null

        @c_2("AccountId")
        var accountId: String? = null

        @c_2("CommunicationLanguage")
        var communicationLanguage: String? = null

        @c_2("UILanguage")
        var uILanguage: String? = null

        @c_2("Country")
        var country: String? = null

        @c_2("Culture")
        var culture: String? = null

        @c_2("Validated")
        var validated: Boolean? = null

        @c_2("NeedToAcceptPolicies")
        var needToAcceptPolicies: Boolean? = null

        @c_2("MinorRule")
        var minorRule: Int? = null

        class Response(
            @c_2("UserToken") val userToken: String,
            @c_2("AccountId") val accountId: String,
            @c_2("UserName") val userName: String,
            @c_2("FirstName") val firstName: String,
            @c_2("LastName") val lastName: String,
            @c_2("Password") val password: String,
            @c_2("Email") val email: String,
            @c_2("Country") val country: String,
            @c_2("Culture") val culture: String
        )
    }

    /**
     * Unlike ProfileFetchResult, this inherits UserToken and AccountId from AuthenticationData,
     * and its date of birth is a Date rather than a LocalDate.
     */
    class ProfileFetchResult2 : AuthenticationData() {
        @c_2("UserName")
        var userName: String? = null

        @c_2("FirstName")
        var firstName: String? = null

        @c_2("LastName")
        var lastName: String? = null

        @c_2("GuardianFirstName")
        var guardianFirstName: String? = null

        @c_2("GuardianLastName")
        var guardianLastName: String? = null

        @b_2(DateJsonAdapter::class)
        @c_2("DateOfBirth")
        var dateOfBirth: Date? = null

        @c_2("Email")
        var email: String? = null

        @c_2("IsHCP")
        var isHCP: Boolean? = null

        @c_2("CommunicationLanguage")
        var communicationLanguage: String? = null

        @c_2("UILanguage")
        var uILanguage: String? = null

        @c_2("Country")
        var country: String? = null

        @c_2("Culture")
        var culture: String? = null

        @c_2("Validated")
        var validated: Boolean? = null

        @c_2("NeedToAcceptPolicies")
        var needToAcceptPolicies: Boolean? = null

        @c_2("MinorRule")
        var minorRule: Int? = null

        class Response(
            @c_2("UserToken") val userToken: String,
            @c_2("AccountId") val accountId: String,
            @c_2("UserName") val userName: String,
            @c_2("FirstName") val firstName: String,
            @c_2("LastName") val lastName: String,
            @c_2("Password") val password: String,
            @c_2("Email") val email: String,
            @c_2("Country") val country: String,
            @c_2("Culture") val culture: String
        )
    }

    class UpdateConsentResult {
        @c_2("Status")
        var status: Int = 0
    }

    class SignOutResult {
        @c_2("Status")
        var status: Int = 0
    }

    class DeleteAccountResult : BaseApiParameters() {
        /**
         * The status of the request.
         */
        @c_2("Status")
        var status: Int = 0
    }

    class UploadUDOData {

        class MeasurementCounts {

            /// The number of Blood Glucose Samples
            @c_2("BloodGlucoseCount")
            var bloodGlucoseCount: Int = 0

            /// The number of Food Entries
            @c_2("FoodCount")
            var foodCount: Int = 0

            @c_2("GenericCount")
            var genericCount: Int = 0

            /// The number of Scheduled Blood Glucose Samples
            @c_2("ScheduledGlucoseCount")
            var scheduledGlucoseCount: Int = 0

            /**
             * Set on its own; nothing here adds the other counts into it.
             */
            @c_2("TotalCount")
            var totalCount: Int = 0

        }

        class Parameters : BaseApiParameters() {
            @c_2("UserToken")
            var userToken: String? = null

            @c_2("DeviceData")
            var deviceData: UDODataUpload? = null
        }

        class Result {
            @c_2("CreatedDateTime")
            var createdDateTime: String? = null

            @c_2("ItemCount")
            var itemCount: Int = 0

            @c_2("SerialNumber")
            var serialNumber: String? = null

            @c_2("Status")
            var status: Int = 0

            @c_2("UploadId")
            var uploadId: String? = null

            @c_2("MeasurementCounts")
            var measurementCounts: MeasurementCounts? = null
        }
    }

    class GetVersionResult {
        @c_2("IsMinimumVersion")
        var isMinimumVersion = false

        @c_2("MinimumVersion")
        var minimumVersion = 0

        @c_2("Version")
        var version = 0
    }

    class UserNameResult {
        @c_2("UserName")
        var userName: String? = null
    }

    class GetConfigResult {
        @c_2("compatibility")
        var compatibility: ConfigCompatibility? = null

    }

    data class ConfigCompatibility(
        @c_2("app.compatibility")
        var app: ConfigCompatibilityApp?
    )

    data class ConfigCompatibilityApp(
        @c_2("action")
        var action: String?,
        @c_2("actionCode")
        var actionCode: String?,
    )

    enum class SharedReportType {
        DAILY_PATTERNS,
        GLUCOSE_PATTERN_INSIGHTS,
        SNAPSHOT,
        MEALTIME_PATTERNS,
        DAILY_LOG,
        MONTHLY_SUMMARY,
        WEEKLY_SUMMARY
    }

    /**
     * Write-only: read always throws, so this type only formats outgoing values. It writes Joda's
     * full ISO-8601 date-time form, with milliseconds and the zone offset.
     */
    class DateTimeJsonAdapter : TypeAdapter<DateTime>() {

        override fun read(reader: JsonReader): DateTime {
            throw UnsupportedOperationException("Not implemented")
        }

        override fun write(out: JsonWriter, date: DateTime) {
            out.value(date.toString(ISODateTimeFormat.dateTime()))
        }
    }

    /**
     * Reads and writes dates as eight-digit yyyyMMdd text, the same layout LocalDateJsonAdapter
     * gets from basicDate. This lets the Date-based and LocalDate-based model variants share one
     * text form.
     */
    class DateJsonAdapter : TypeAdapter<Date>() {

        override fun read(reader: JsonReader): Date? {
            var returnDate: Date? = null
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull()
            } else {
                // Text that fails to parse is swallowed and yields null, the same as a JSON null,
                // so callers cannot tell a bad date from a missing one.
                val stringDate = reader.nextString()
                try {
                    // A new SimpleDateFormat is built on every call because instances are not
                    // thread-safe. Locale.US keeps the digits and calendar fixed whatever the
                    // device locale is. The parsed Date is midnight in the default time zone.
                    returnDate = SimpleDateFormat("yyyyMMdd", Locale.US).parse(stringDate)
                } catch (e: ParseException) {
                }
            }

            return returnDate
        }

        override fun write(out: JsonWriter, date: Date?) {
            date?.let {
                out.value(SimpleDateFormat("yyyyMMdd", Locale.US).format(date))
            } ?: out.nullValue()
        }
    }

    /**
     * Same as DateTimeJsonAdapter but uses the form without milliseconds; read also always throws,
     * so it too is write-only.
     */
    class DateTimeJsonAdapterNoMillis : TypeAdapter<DateTime>() {

        override fun read(reader: JsonReader): DateTime {
            throw UnsupportedOperationException("Not implemented")
        }

        override fun write(out: JsonWriter, date: DateTime) {
            out.value(date.toString(ISODateTimeFormat.dateTimeNoMillis()))
        }
    }

    class LocalDateJsonAdapter : TypeAdapter<LocalDate>() {

        override fun read(reader: JsonReader): LocalDate? {
            var returnDate: LocalDate? = null
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull()
            } else {
                val stringDate = reader.nextString()
                // Unlike DateJsonAdapter, a malformed string is not caught here: Joda's parse
                // throws IllegalArgumentException, which fails the whole read.
                returnDate = LocalDate.parse(stringDate, ISODateTimeFormat.basicDate())
            }

            return returnDate
        }

        /**
         * A null date is written as JSON null, not as an empty string.
         */
        override fun write(out: JsonWriter, date: LocalDate?) {
            date?.let {
                out.value(date.toString(ISODateTimeFormat.basicDate()))
            } ?: out.nullValue()
        }
    }

    /**
     * Write-only; read always throws. Both mmol variants write 0; mg/dL, null and any other unit
     * write 1.
     */
    class GlucoseUnitsJsonAdapter : TypeAdapter<GlucoseUnit>() {

        override fun read(reader: JsonReader): GlucoseUnit {
            throw UnsupportedOperationException("Not implemented")
        }

        override fun write(out: JsonWriter, glucoseUnit: GlucoseUnit?) {
            when (glucoseUnit) {
                GlucoseUnit.MMOL_PER_LITER_APPROXIMATE,
                GlucoseUnit.MMOL_PER_LITER -> out.value(0L)
                GlucoseUnit.MG_PER_DECILITER -> out.value(1L)
                else -> out.value(1L)
            }
        }
    }

    /**
     * Write-only; read always throws. Writes a JSON array of report names in the set's iteration
     * order. Types that getReportName maps to null are left out, and an empty set writes [].
     */
    class ReportNamesJsonAdapter : TypeAdapter<Set<SharedReportType>>() {

        override fun read(reader: JsonReader): Set<SharedReportType> {
            throw UnsupportedOperationException("Not implemented")
        }

        override fun write(out: JsonWriter, reports: Set<SharedReportType>) {
            out.beginArray()
            reports.forEach {
                getReportName(it)?.let { reportName ->
                    out.value(reportName)
                }
            }
            out.endArray()
        }

        companion object {
            /**
             * Each type maps to its own constant name plus the same fixed suffix. The when covers
             * every constant, so a new SharedReportType constant will not compile until it gets a
             * branch here.
             */
            fun getReportName(type: SharedReportType?) : String? {
                return when (type) {
                    SharedReportType.DAILY_PATTERNS -> "DAILY_PATTERNS_APOLLO"
                    SharedReportType.GLUCOSE_PATTERN_INSIGHTS -> "GLUCOSE_PATTERN_INSIGHTS_APOLLO"
                    SharedReportType.SNAPSHOT -> "SNAPSHOT_APOLLO"
                    SharedReportType.MEALTIME_PATTERNS -> "MEALTIME_PATTERNS_APOLLO"
                    SharedReportType.DAILY_LOG -> "DAILY_LOG_APOLLO"
                    SharedReportType.MONTHLY_SUMMARY -> "MONTHLY_SUMMARY_APOLLO"
                    SharedReportType.WEEKLY_SUMMARY -> "WEEKLY_SUMMARY_APOLLO"
                    null -> null
                }
            }
        }
    }

    /**
     * The three DateTime fields use different formats: StartDate and EndDate drop milliseconds,
     * while TodayDate keeps them. The glucose unit is written as the number 0 or 1, not as a name.
     */
    class ReportParameters {
        @b_2(ReportNamesJsonAdapter::class)
        @c_2("ReportName")
        var reports: Set<SharedReportType>? = null

        @c_2("CultureCode")
        var cultureCode: String? = null

        @b_2(DateTimeJsonAdapterNoMillis::class)
        @c_2("StartDate")
        var startDate: DateTime? = null

        @b_2(DateTimeJsonAdapterNoMillis::class)
        @c_2("EndDate")
        var endDate: DateTime? = null

        @b_2(DateTimeJsonAdapter::class)
        @c_2("TodayDate")
        var dateToday: DateTime? = null

        @c_2("TargetRangeLow")
        var targetRangeLow: Double = 0.0

        @c_2("TargetRangeHigh")
        var targetRangeHigh: Double = 0.0

        @b_2(GlucoseUnitsJsonAdapter::class)
        @c_2("GlucoseUnits")
        var glucoseUnits: GlucoseUnit? = null
    }

    class GenerateReportResult {
        @c_2("ReportUrl")
        var reportUrl: String? = null
    }

    class DeleteAccountParameters : BaseApiParameters() {
        /**
         * The user token returned from the initial authentication
         * request.
         */
        @c_2("UserToken")
        var userToken: String? = null

        /**
         * The password of the currently logged in user.
         */
        @c_2("Password")
        var password: String? = null
    }

    // Have to key off the 'status' field in the NumeraResponse to know whether to expect 'result' or 'data' to be populated.
    class NumeraResponse<ResultType> {
        @c_2("status")
        var status: Int = UNEXPECTED_ERROR // use UNEXPECTED_ERROR as the safe "default" status

        @c_2("reason") // see INVALID_DEVICE_REASON for possible values
        var reason: String? = null

        @c_2("result")
        var result: ResultType? = null

        @c_2("data")
        var data: ErrorData? = null

        /**
         * Only status 0 (SUCCESS) counts as success; result and data are not looked at. A body
         * with no status keeps the UNEXPECTED_ERROR default and so reads as a failure.
         */
        fun isSuccessful(): Boolean { return status == 0 }
    }

    //
    // Various API commands.
    //

    /**
     * Get version
     */
    @f_2("api/version")
    suspend fun getVersion(
        @t_2("Domain") domain: String?,
        @t_2("GatewayType") gatewayType: String?
    ): NumeraWebApi.NumeraResponse<NumeraWebApi.GetVersionResult>

    @f_2("api/username")
    suspend fun getUserName(
        @t_2("Domain") domain: String?,
        @t_2("GatewayType") gatewayType: String?,
        @t_2("Email") email: String?
    ): NumeraResponse<UserNameResult>

    @o_2("api/nisperson/signout")
    suspend fun signOut(
        @j_2 headerMap: Map<String, String>,
        @a_2 getProfileParameters: NumeraWebApi.GetProfileParameters
    ): NumeraWebApi.NumeraResponse<NumeraWebApi.SignOutResult>

    @f_2("api/passwordreset")
    suspend fun resetPassword(
        @j_2 headerMap: Map<String, String>,
        @t_2("Domain") domain: String?,
        @t_2("GatewayType") gatewayType: String?,
        @t_2("Email") email: String?
    ): NumeraResponse<PasswordResetResult>

    /**
     * Authenticate a user using their username, password and domain.
     */
    @o_2("api/nisperson/getauthentication")
    suspend fun authenticateUser(
        @j_2 headerMap: Map<String, String>,
        @a_2 authenticateParameters: NumeraWebApi.AuthenticateParameters
    ): NumeraResponse<AuthenticationResult>

    /**
     * Authenticate a user using their username, password and domain.
     */
    @o_2("api/nisperson/getauthentication")
    suspend fun authenticateUser2(
        @j_2 headerMap: Map<String, String>?,
        @a_2 authenticateParameters: AuthenticateParameters?
    ): NumeraResponse<AuthenticationResult2>

    @o_2("api/nisperson/getAccountInfo")
    suspend fun getProfile(
        @j_2 headerMap: Map<String, String>,
        @a_2 getProfileParameters: NumeraWebApi.GetProfileParameters
    ): NumeraResponse<ProfileFetchResult>

    /**
     * Same endpoint as getProfile; takes nullable arguments and returns the Date-based
     * ProfileFetchResult2.
     */
    @o_2("api/nisperson/getAccountInfo")
    suspend fun getProfile2(
        @j_2 headerMap: Map<String, String>?,
        @a_2 getProfileParameters: GetProfileParameters?
    ): NumeraResponse<ProfileFetchResult2>

    @p_2("api/nisperson")
    suspend fun updateProfile(
        @j_2 headerMap: Map<String, String>,
        @a_2 profileUpdateParameters: NumeraWebApi.ProfileUpdateParameters
    ): NumeraResponse<ProfileFetchResult>


    /**
     * Same endpoint as updateProfile, using the Date-based ProfileUpdateParameters2 and
     * ProfileFetchResult2.
     */
    @p_2("api/nisperson")
    suspend fun updateProfile2(
        @j_2 headerMap: Map<String, String>?,
        @a_2 profileUpdateParameters: ProfileUpdateParameters2?
    ): NumeraResponse<ProfileFetchResult2>

    /**
     * dateOfBirth is passed as raw text; nothing here formats it, so the caller chooses the
     * layout.
     */
    @f_2("api/rules/CheckMinor")
    suspend fun checkMinor(
        @j_2 headerMap: Map<String, String>,
        @t_2("GatewayType") gatewayType: String?,
        @t_2("Country") country: String?,
        @t_2("DateOfBirth") dateOfBirth: String?
    ): NumeraResponse<Boolean>

    @o_2("api/nisperson/consent")
    suspend fun updateConsent(
        @j_2 headerMap: Map<String, String>,
        @a_2 getProfileParameters: NumeraWebApi.GetConsentParameters
    ): NumeraWebApi.NumeraResponse<NumeraWebApi.UpdateConsentResult>

    @o_2("api/nisperson/register")
    suspend fun registerUser(
        @j_2 headerMap: Map<String, String>,
        @a_2 registerParameters: NumeraWebApi.RegisterParameters
    ): NumeraWebApi.NumeraResponse<AuthenticationResult>

    /**
     * Unlike the other nisperson calls, this one takes no header map.
     */
    @p_2("api/nisperson")
    suspend fun updateProfileDomainData(
        @a_2 domainDataUpdateParameters: NumeraWebApi.DomainDataUpdateParameters
    ): NumeraWebApi.NumeraResponse<AuthenticationResult>

    @o_2("api/nisperson/deletepatientaccount")
    suspend fun deletePatientAccount(
        @j_2 headerMap: Map<String, String>,
        @a_2 deleteParameters: NumeraWebApi.DeleteAccountParameters
    ): NumeraWebApi.NumeraResponse<NumeraWebApi.DeleteAccountResult>

    @o_2("api/passwordreset/updateKnownPassword")
    suspend fun changePassword(
        @j_2 headerMap: Map<String, String>,
        @a_2 changePasswordParameters: NumeraWebApi.ChangePasswordParameters
    ): NumeraWebApi.NumeraResponse<NumeraWebApi.ChangePasswordResult>

    @o_2("api/expected")
    suspend fun uploadExpected(
        @a_2 deviceData: String
    ): NumeraResponse<com.google.gson.j_2>

    @o_2("api/measurements")
    suspend fun uploadMeasurements(
        @j_2 headerMap: Map<String, String>,
        @a_2 deviceData: NumeraWebApi.UploadUDOData.Parameters
    ): NumeraWebApi.NumeraResponse<NumeraWebApi.UploadUDOData.Result>

    /**
     * Report settings arrive as one prebuilt string in Parameters, not as a ReportParameters
     * object, so callers must produce that text themselves.
     */
    @f_2("api/LibreReport")
    suspend fun generateReport(
        @t_2("UserToken") userToken: String?,
        @t_2("Domain") domain: String?,
        @t_2("GatewayType") gatewayType: String?,
        @t_2("Parameters") parameters: String?
    ): NumeraResponse<GenerateReportResult>

    @o_2("api/config")
    suspend fun getConfig(
        @j_2 headerMap: Map<String, String>,
        @a_2 getConfigParameters: NumeraWebApi.GetConfigParameters
    ): NumeraResponse<GetConfigResult>
}
