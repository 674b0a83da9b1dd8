/*
 * Declares the HTTP client contract for an account and data service as a Retrofit interface,
 * together with the Gson request bodies, response models and type adapters its calls use. A caller
 * fills a parameter object, most of which inherit GatewayType and Domain from BaseApiParameters,
 * and passes it, usually with a header map, to a suspend method. The method returns a
 * NumeraResponse whose integer status tells the caller whether to read the typed result or the
 * ErrorData block. Date, time, glucose-unit and report-name fields are turned into their wire
 * formats by adapters attached with @JsonAdapter, and the companion constants are the status codes
 * callers compare against.
 */
package com.renlalio.trident.app.services.numera

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.renlalio.trident.app.ui.libreview.data.GenderPOBDetails
import com.renlalio.trident.app.ui.libreview.data.UserConsentsLogin
import com.renlalio.trident.app.ui.libreview.data.UserConsentsStatus
import com.renlalio.trident.app.upload.UDOWorker.UDODataUpload
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.joda.time.format.ISODateTimeFormat
import app.units.GlucoseUnit
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Retrofit builds the implementation from the annotations. Each method is a suspend function, so
 * it must be called from a coroutine, and the relative paths resolve against the base URL given to
 * the Retrofit builder.
 */
interface NumeraWebApi {
    companion object {
        const val API_AUTHENTICATE_USER = "authenticateUser"
        const val API_REGISTER_USER = "registerUser"

        const val SECURITY_RESPONSE_TYPE1 = 411
        const val SECURITY_RESPONSE_TYPE2 = 429

        // statuses
        const val SUCCESS = 0
        /**
         * Status numbers repeat across groups. 12 is DUPLICATE_USERNAME, NS_DUPLICATE_USER and
         * REGISTER_PASSWORD_RESET_CHANGE_CONTEXT; 16 is NS_INVALID_USER_PROFILE_UPDATE,
         * INVALID_APP_KEY and REGISTER_PASSWORD_RESET_SEQUENTIAL_VALUE; 15 is INVALID_DOMAIN and
         * REGISTER_PASSWORD_RESET_REPEAT. A status can only be read against the call that returned
         * it, and in a when over status only the first branch with a given value is taken.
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
     * Each constant's rawValue is the same text as its name, so rawValue and name match for every
     * entry; renaming a constant without its string makes them diverge.
     */
    enum class NetworkAPICall(val rawValue : String) {
        API_REGISTER_USER("API_REGISTER_USER"),
        AUTHENTICATE_LOGIN("AUTHENTICATE_LOGIN"),
        AUTHENTICATE_PARENT_PASSWORD("AUTHENTICATE_PARENT_PASSWORD"),
        AUTHENTICATE_CHANGE_PASSWORD("AUTHENTICATE_CHANGE_PASSWORD"),
        AUTHENTICATE_UPDATE_PROFILE("AUTHENTICATE_UPDATE_PROFILE")
    }

    /**
     * Supplies the GatewayType and Domain keys to each request body that extends it. Subclasses
     * must not declare those serialized names again, because Gson rejects a class whose hierarchy
     * maps two fields to one JSON name.
     */
    open class BaseApiParameters() {

        @SerializedName("GatewayType")
        var gatewayType: String? = null

        @SerializedName("Domain")
        var domain: String? = null
    }

    /**
     * Serves both as the changePassword result and as the root of AuthenticationData, so the
     * authentication results and ProfileFetchResult2 also read the AccountId key into accountId.
     */
    open class ChangePasswordResult {
        @SerializedName("AccountId")
        var accountId: String? = null
    }

    /**
     * Body for changePassword. The password property goes out under the NewPassword key, next to
     * UserToken and the inherited GatewayType and Domain.
     */
    class ChangePasswordParameters : BaseApiParameters() {
        @SerializedName("UserName")
        var userName: String? = null

        @SerializedName("NewPassword")
        var password: String? = null

        @SerializedName("UserToken")
        var userToken: String? = null
    }

    /**
     * Adds the UserToken key on top of AccountId; AuthenticationResult, AuthenticationResult2 and
     * ProfileFetchResult2 all inherit both.
     */
    open class AuthenticationData : ChangePasswordResult() {
        @SerializedName("UserToken")
        var userToken: String? = null
    }

    /**
     * Result of authenticateUser and registerUser, with the birth date held as a Joda LocalDate.
     */
    class AuthenticationResult : AuthenticationData() {
        @SerializedName("FirstName")
        var firstName: String? = null

        @SerializedName("LastName")
        var lastName: String? = null

        /**
         * LocalDateJsonAdapter lets LocalDate.parse throw on text that is not in yyyyMMdd form, so
         * one malformed DateOfBirth makes deserialization of the whole response fail.
         */
        @JsonAdapter(LocalDateJsonAdapter::class)
        @SerializedName("DateOfBirth")
        var dateOfBirth: LocalDate? = null

        @SerializedName("Email")
        var email: String? = null

        @SerializedName("UserName")
        var userName: String? = null

        @SerializedName("Country")
        var country: String? = null

        @SerializedName("Culture")
        var culture: String? = null

        @SerializedName("Timezone")
        var timeZone: String? = null

        @SerializedName("DomainData")
        var domainData: String? = null

        /**
         * AccountID differs from the inherited AccountId only in letter case. Gson matches names
         * case-sensitively, so the two keys fill accountID and accountId independently, and
         * changing either spelling to the other makes Gson reject the class for a duplicate field
         * name.
         */
        @SerializedName("AccountID")
        var accountID: String? = null

        @SerializedName("Consents")
        var consents: UserConsentsStatus? = null

        /**
         * Details of the parent/guardian of a minor user.
         */
        @SerializedName("GuardianFirstName")
        var parentFirstName: String? = null

        /**
         * Details of the parent/guardian of a minor user.
         */
        @SerializedName("GuardianLastName")
        var parentLastName: String? = null

        /**
         * Minor rule enum value
         */
        @SerializedName("MinorRule")
        var minorRule: Int = 0
    }

    /**
     * Has the same keys as AuthenticationResult, except that DateOfBirth becomes a java.util.Date
     * through DateJsonAdapter; returned by authenticateUser2 from the same endpoint.
     */
    class AuthenticationResult2 : AuthenticationData() {
        @SerializedName("FirstName")
        var firstName: String? = null

        @SerializedName("LastName")
        var lastName: String? = null

        /**
         * DateJsonAdapter turns an unparsable DateOfBirth into null instead of failing, so a bad
         * date and a missing date look the same to callers.
         */
        @JsonAdapter(DateJsonAdapter::class)
        @SerializedName("DateOfBirth")
        var dateOfBirth: Date? = null

        @SerializedName("Email")
        var email: String? = null

        @SerializedName("UserName")
        var userName: String? = null

        @SerializedName("Country")
        var country: String? = null

        @SerializedName("Culture")
        var culture: String? = null

        @SerializedName("Timezone")
        var timeZone: String? = null

        @SerializedName("DomainData")
        var domainData: String? = null

        @SerializedName("AccountID")
        var accountID: String? = null

        @SerializedName("Consents")
        var consents: UserConsentsStatus? = null

        /**
         * Details of the parent/guardian of a minor user.
         */
        @SerializedName("GuardianFirstName")
        var parentFirstName: String? = null

        /**
         * Details of the parent/guardian of a minor user.
         */
        @SerializedName("GuardianLastName")
        var parentLastName: String? = null

        /**
         * Minor rule enum value
         */
        @SerializedName("MinorRule")
        var minorRule: Int = 0
    }

    /**
     * Shared profile fields for registration and for the LocalDate-based profile update. The
     * Culture key is filled from appCultureCode and is separate from the PhoneLanguage key that
     * RegisterParameters adds.
     */
    open class ProfileParameters : BaseApiParameters() {
        @SerializedName("UserName")
        var userName: String? = null

        @SerializedName("FirstName")
        var firstName: String? = null

        @SerializedName("LastName")
        var lastName: String? = null

        @SerializedName("Email")
        var email: String? = null

        @SerializedName("Country")
        var country: String? = null

        @SerializedName("Culture")
        var appCultureCode: String? = null

        @JsonAdapter(LocalDateJsonAdapter::class)
        @SerializedName("DateOfBirth")
        var dateOfBirth: LocalDate? = null

        @SerializedName("GuardianFirstName")
        var guardianFirstName: String? = null

        @SerializedName("GuardianLastName")
        var guardianLastName: String? = null

        @SerializedName("DomainData")
        var domainData: String? = null

        /**
         * Details exists only in this class and not in ProfileParameters2, so bodies built on
         * ProfileParameters2 never carry it.
         */
        @SerializedName("Details")
        var details: GenderPOBDetails? = null
    }

    /**
     * Mirror of ProfileParameters with DateOfBirth as a java.util.Date written by DateJsonAdapter
     * and without Details; it is the base of ProfileUpdateParameters2 for updateProfile2.
     */
    open class ProfileParameters2 : BaseApiParameters() {
        @SerializedName("UserName")
        var userName: String? = null

        @SerializedName("FirstName")
        var firstName: String? = null

        @SerializedName("LastName")
        var lastName: String? = null

        @SerializedName("Email")
        var email: String? = null

        @SerializedName("Country")
        var country: String? = null

        @SerializedName("Culture")
        var appCultureCode: String? = null

        @JsonAdapter(DateJsonAdapter::class)
        @SerializedName("DateOfBirth")
        var dateOfBirth: Date? = null

        @SerializedName("GuardianFirstName")
        var guardianFirstName: String? = null

        @SerializedName("GuardianLastName")
        var guardianLastName: String? = null

        @SerializedName("DomainData")
        var domainData: String? = null
    }

    /**
     * Body for registerUser: the full profile plus password, phone culture, time zone,
     * applicationId sent under DeviceId, the CrmAgreement flag and the login consents.
     */
    class RegisterParameters : ProfileParameters() {
        @SerializedName("Password")
        var password: String? = null

        /**
         * The culture used by the phone.
         */
        @SerializedName("PhoneLanguage")
        var phoneCultureCode: String? = null

        @SerializedName("Timezone")
        var timeZone: String? = null

        @SerializedName("DeviceId")
        var applicationId: String? = null

        /**
         * A primitive Boolean, so Gson always writes CrmAgreement, as false when it was never set.
         * The nullable fields beside it are left out when null under Gson's default settings.
         */
        @SerializedName("CrmAgreement")
        var crmAgreement: Boolean = false

        @SerializedName("Consents")
        var consents: UserConsentsLogin? = null
    }

    class RegisterActiveDeviceParameters : BaseApiParameters() {

        @SerializedName("ActiveDeviceId")
        var activeDeviceId: String? = null

        @SerializedName("UserToken")
        var userToken: String? = null
    }

    /**
     * Profile fields plus UserToken for the PUT in updateProfile; the response is read as a
     * ProfileFetchResult.
     */
    class ProfileUpdateParameters : ProfileParameters() {
        @SerializedName("UserToken")
        var userToken: String? = null
    }

    /**
     * Date-as-java.util.Date variant of ProfileUpdateParameters, sent by updateProfile2 and
     * answered with a ProfileFetchResult2.
     */
    class ProfileUpdateParameters2 : ProfileParameters2() {
        @SerializedName("UserToken")
        var userToken: String? = null
    }

    /**
     * Holds only the token plus the inherited GatewayType and Domain; signOut, getProfile and
     * getProfile2 all send it as their body.
     */
    class GetProfileParameters : BaseApiParameters() {
        @SerializedName("UserToken")
        var userToken: String? = null
    }

    /**
     * Body for both authenticateUser variants. Which result model is used depends on the method
     * called, not on anything in this object.
     */
    class AuthenticateParameters : BaseApiParameters() {
        @SerializedName("UserName")
        var userName: String? = null

        @SerializedName("Password")
        var password: String? = null

        /**
         * A primitive, so SetDevice is always sent, as false by default.
         */
        @SerializedName("SetDevice")
        var setDevice: Boolean = false

        @SerializedName("Culture")
        var appCultureCode: String? = null

        @SerializedName("DeviceId")
        var applicationId: String? = null
    }

    /**
     * Its own keys are lower camel case, unlike the capitalised keys elsewhere, while the
     * inherited GatewayType and Domain stay capitalised in the same JSON object.
     */
    class GetConfigParameters : BaseApiParameters() {
        @SerializedName("appVersion")
        var appVersion: String? = null

        @SerializedName("country")
        var country: String? = null

        @SerializedName("deviceManufacturer")
        var deviceManufacturer: String? = null

        @SerializedName("deviceModel")
        var deviceModel: String? = null
    }

    /**
     * Body of updateConsent. consent is a nullable Boolean, so with Gson's default settings an
     * unset value drops the Consent key rather than sending false.
     */
    class GetConsentParameters : BaseApiParameters() {
        @SerializedName("UserToken")
        var userToken: String? = null

        @SerializedName("Type")
        var type: String? = null

        @SerializedName("Consent")
        var consent: Boolean? = null
    }

    /**
     * Body for updateProfileDomainData. Unlike the profile classes, it holds DateOfBirth as a
     * plain String with no adapter, so whatever text the caller puts there is sent unchanged.
     */
    class DomainDataUpdateParameters : BaseApiParameters() {
        @SerializedName("UserToken")
        var userToken: String? = null

        @SerializedName("FirstName")
        var firstName: String? = null

        @SerializedName("LastName")
        var lastName: String? = null

        @SerializedName("DateOfBirth")
        var dateOfBirth: String? = null

        @SerializedName("GuardianFirstName")
        var guardianFirstName: String? = null

        @SerializedName("GuardianLastName")
        var guardianLastName: String? = null

        @SerializedName("DomainData")
        var domainData: String? = null
    }

    class PasswordResetResult {
        @SerializedName("Message")
        var message: String? = null

        @SerializedName("UserName")
        var userName: String? = null
    }

    /**
     * Gson builds this through its no-argument constructor, so a missing code key leaves code at
     * UNEXPECTED_ERROR (26) rather than 0, which would equal SUCCESS.
     */
    open class ErrorData {
        @SerializedName("code")
        var code: Int = UNEXPECTED_ERROR

        @SerializedName("message")
        var message: String? = null

        @SerializedName("data")
        var data: EmbeddedErrorData? = null
    }

    /**
     * Read from ErrorData.data. limit is nullable, so an absent limit stays null rather than 0,
     * and the regex key is kept as text in regexString and not compiled here.
     */
    open class EmbeddedErrorData {
        @SerializedName("key")
        var key: String? = null

        @SerializedName("limit")
        var limit: Int? = null

        @SerializedName("regex")
        var regexString: String? = null
    }

    /**
     * Result of getProfile and updateProfile. It declares AccountId itself and has no UserToken,
     * unlike ProfileFetchResult2.
     */
    class ProfileFetchResult {
        @SerializedName("UserName")
        var userName: String? = null

        @SerializedName("FirstName")
        var firstName: String? = null

        @SerializedName("LastName")
        var lastName: String? = null

        @SerializedName("GuardianFirstName")
        var guardianFirstName: String? = null

        @SerializedName("GuardianLastName")
        var guardianLastName: String? = null

        @JsonAdapter(LocalDateJsonAdapter::class)
        @SerializedName("DateOfBirth")
        var dateOfBirth: LocalDate? = null

        @SerializedName("Email")
        var email: String? = null

        @SerializedName("IsHCP")
        var isHCP: Boolean? = null

        @SerializedName("AccountId")
        var accountId: String? = null

        @SerializedName("CommunicationLanguage")
        var communicationLanguage: String? = null

        @SerializedName("UILanguage")
        var uILanguage: String? = null

        @SerializedName("Country")
        var country: String? = null

        @SerializedName("Culture")
        var culture: String? = null

        @SerializedName("Validated")
        var validated: Boolean? = null

        @SerializedName("NeedToAcceptPolicies")
        var needToAcceptPolicies: Boolean? = null

        @SerializedName("MinorRule")
        var minorRule: Int? = null

        class Response(
            @SerializedName("UserToken") val userToken: String,
            @SerializedName("AccountId") val accountId: String,
            @SerializedName("UserName") val userName: String,
            @SerializedName("FirstName") val firstName: String,
            @SerializedName("LastName") val lastName: String,
            @SerializedName("Password") val password: String,
            @SerializedName("Email") val email: String,
            @SerializedName("Country") val country: String,
            @SerializedName("Culture") val culture: String
        )
    }

    /**
     * Result of getProfile2 and updateProfile2. It inherits AccountId and UserToken from
     * AuthenticationData and reads DateOfBirth as a java.util.Date, which is null on malformed
     * input.
     */
    class ProfileFetchResult2 : AuthenticationData() {
        @SerializedName("UserName")
        var userName: String? = null

        @SerializedName("FirstName")
        var firstName: String? = null

        @SerializedName("LastName")
        var lastName: String? = null

        @SerializedName("GuardianFirstName")
        var guardianFirstName: String? = null

        @SerializedName("GuardianLastName")
        var guardianLastName: String? = null

        @JsonAdapter(DateJsonAdapter::class)
        @SerializedName("DateOfBirth")
        var dateOfBirth: Date? = null

        @SerializedName("Email")
        var email: String? = null

        @SerializedName("IsHCP")
        var isHCP: Boolean? = null

        @SerializedName("CommunicationLanguage")
        var communicationLanguage: String? = null

        @SerializedName("UILanguage")
        var uILanguage: String? = null

        @SerializedName("Country")
        var country: String? = null

        @SerializedName("Culture")
        var culture: String? = null

        @SerializedName("Validated")
        var validated: Boolean? = null

        @SerializedName("NeedToAcceptPolicies")
        var needToAcceptPolicies: Boolean? = null

        @SerializedName("MinorRule")
        var minorRule: Int? = null

        class Response(
            @SerializedName("UserToken") val userToken: String,
            @SerializedName("AccountId") val accountId: String,
            @SerializedName("UserName") val userName: String,
            @SerializedName("FirstName") val firstName: String,
            @SerializedName("LastName") val lastName: String,
            @SerializedName("Password") val password: String,
            @SerializedName("Email") val email: String,
            @SerializedName("Country") val country: String,
            @SerializedName("Culture") val culture: String
        )
    }

    /**
     * Status defaults to 0, the same value as SUCCESS, when the key is absent from the result
     * object; SignOutResult below behaves the same way.
     */
    class UpdateConsentResult {
        @SerializedName("Status")
        var status: Int = 0
    }

    class SignOutResult {
        @SerializedName("Status")
        var status: Int = 0
    }

    /**
     * Result of deletePatientAccount. As a BaseApiParameters subclass, it also maps the
     * GatewayType and Domain keys alongside its own Status.
     */
    class DeleteAccountResult : BaseApiParameters() {
        /**
         * The status of the request.
         */
        @SerializedName("Status")
        var status: Int = 0
    }

    /**
     * Groups the body, the result and the per-type counts of uploadMeasurements; it has no fields
     * of its own and acts only as a namespace.
     */
    class UploadUDOData {

        class MeasurementCounts {

            /// The number of Blood Glucose Samples
            @SerializedName("BloodGlucoseCount")
            var bloodGlucoseCount: Int = 0

            /// The number of Food Entries
            @SerializedName("FoodCount")
            var foodCount: Int = 0

            @SerializedName("GenericCount")
            var genericCount: Int = 0

            /// The number of Scheduled Blood Glucose Samples
            @SerializedName("ScheduledGlucoseCount")
            var scheduledGlucoseCount: Int = 0

            /**
             * Read as sent; nothing here checks it against the sum of the other counts.
             */
            @SerializedName("TotalCount")
            var totalCount: Int = 0

        }

        /**
         * Body of uploadMeasurements: the token and the UDODataUpload payload under DeviceData,
         * plus the inherited keys.
         */
        class Parameters : BaseApiParameters() {
            @SerializedName("UserToken")
            var userToken: String? = null

            @SerializedName("DeviceData")
            var deviceData: UDODataUpload? = null
        }

        /**
         * Result of uploadMeasurements. CreatedDateTime stays a raw string with no adapter, and
         * Status here is separate from the envelope status of NumeraResponse.
         */
        class Result {
            @SerializedName("CreatedDateTime")
            var createdDateTime: String? = null

            @SerializedName("ItemCount")
            var itemCount: Int = 0

            @SerializedName("SerialNumber")
            var serialNumber: String? = null

            @SerializedName("Status")
            var status: Int = 0

            @SerializedName("UploadId")
            var uploadId: String? = null

            @SerializedName("MeasurementCounts")
            var measurementCounts: MeasurementCounts? = null
        }
    }

    /**
     * Missing keys leave isMinimumVersion false and both version numbers 0, since Gson keeps the
     * initializer values set by the no-argument constructor.
     */
    class GetVersionResult {
        @SerializedName("IsMinimumVersion")
        var isMinimumVersion = false

        @SerializedName("MinimumVersion")
        var minimumVersion = 0

        @SerializedName("Version")
        var version = 0
    }

    class UserNameResult {
        @SerializedName("UserName")
        var userName: String? = null
    }

    /**
     * Result of getConfig; compatibility is null when the response lacks that key.
     */
    class GetConfigResult {
        @SerializedName("compatibility")
        var compatibility: ConfigCompatibility? = null

    }

    /**
     * The dot in app.compatibility is part of one literal key. Gson does not treat it as a path,
     * so the JSON must contain a property with exactly that name.
     */
    data class ConfigCompatibility(
        @SerializedName("app.compatibility")
        var app: ConfigCompatibilityApp?
    )

    data class ConfigCompatibilityApp(
        @SerializedName("action")
        var action: String?,
        @SerializedName("actionCode")
        var actionCode: String?,
    )

    /**
     * Serialized only through ReportNamesJsonAdapter, which writes each constant as its own name
     * followed by the same fixed suffix rather than as the bare enum name.
     */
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
     * Write-side adapter used for TodayDate. It emits the full ISO-8601 date-time with
     * milliseconds and the DateTime's zone offset.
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
     * Converts between java.util.Date and an eight-character yyyyMMdd string in both directions.
     */
    class DateJsonAdapter : TypeAdapter<Date>() {

        override fun read(reader: JsonReader): Date? {
            var returnDate: Date? = null
            // A JSON null must be consumed with nextNull. Returning without reading it would leave
            // the reader on the null token and break the next read.
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull()
            } else {
                val stringDate = reader.nextString()
                try {
                    // A new SimpleDateFormat per call keeps the non-thread-safe formatter from
                    // being shared, and Locale.US keeps the digits ASCII whatever the device
                    // locale. The result is midnight of that day in the default time zone, and
                    // text that does not parse leaves returnDate null.
                    returnDate = SimpleDateFormat("yyyyMMdd", Locale.US).parse(stringDate)
                } catch (e: ParseException) {
                }
            }

            return returnDate
        }

        override fun write(out: JsonWriter, date: Date?) {
            // A null date writes JSON null. Otherwise the same yyyyMMdd pattern is used as for
            // reading, so a round trip drops the time of day.
            date?.let {
                out.value(SimpleDateFormat("yyyyMMdd", Locale.US).format(date))
            } ?: out.nullValue()
        }
    }

    /**
     * Same as DateTimeJsonAdapter but without fractional seconds; used for StartDate and EndDate.
     */
    class DateTimeJsonAdapterNoMillis : TypeAdapter<DateTime>() {

        override fun read(reader: JsonReader): DateTime {
            throw UnsupportedOperationException("Not implemented")
        }

        override fun write(out: JsonWriter, date: DateTime) {
            out.value(date.toString(ISODateTimeFormat.dateTimeNoMillis()))
        }
    }

    /**
     * Joda counterpart of DateJsonAdapter with the same yyyyMMdd wire format from
     * ISODateTimeFormat.basicDate. No time zone is involved, because a LocalDate has none.
     */
    class LocalDateJsonAdapter : TypeAdapter<LocalDate>() {

        override fun read(reader: JsonReader): LocalDate? {
            var returnDate: LocalDate? = null
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull()
            } else {
                val stringDate = reader.nextString()
                // Unlike DateJsonAdapter, there is no catch here: LocalDate.parse throws
                // IllegalArgumentException on malformed text, which aborts the surrounding parse.
                returnDate = LocalDate.parse(stringDate, ISODateTimeFormat.basicDate())
            }

            return returnDate
        }

        override fun write(out: JsonWriter, date: LocalDate?) {
            date?.let {
                out.value(date.toString(ISODateTimeFormat.basicDate()))
            } ?: out.nullValue()
        }
    }

    /**
     * Writes the glucose unit as a number rather than as its name.
     */
    class GlucoseUnitsJsonAdapter : TypeAdapter<GlucoseUnit>() {

        override fun read(reader: JsonReader): GlucoseUnit {
            throw UnsupportedOperationException("Not implemented")
        }

        override fun write(out: JsonWriter, glucoseUnit: GlucoseUnit?) {
            when (glucoseUnit) {
                // Both mmol/L constants map to 0 and MG_PER_DECILITER maps to 1. Anything not
                // matched above, including null, also writes 1, so MMOL_PER_LITER_APPROXIMATE
                // sends 0 while an unset unit sends 1.
                GlucoseUnit.MMOL_PER_LITER_APPROXIMATE,
                GlucoseUnit.MMOL_PER_LITER -> out.value(0L)
                GlucoseUnit.MG_PER_DECILITER -> out.value(1L)
                else -> out.value(1L)
            }
        }
    }

    /**
     * Writes a set of report types as a JSON array of strings, in the set's iteration order.
     */
    class ReportNamesJsonAdapter : TypeAdapter<Set<SharedReportType>>() {

        override fun read(reader: JsonReader): Set<SharedReportType> {
            throw UnsupportedOperationException("Not implemented")
        }

        override fun write(out: JsonWriter, reports: Set<SharedReportType>) {
            out.beginArray()
            reports.forEach {
                // getReportName returns null only for a null type, and such entries are skipped,
                // so the array can be shorter than the set but never contains null.
                getReportName(it)?.let { reportName ->
                    out.value(reportName)
                }
            }
            out.endArray()
        }

        companion object {
            /**
             * Public on the companion, so the same wire name can be obtained for a single report
             * outside serialization.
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
     * Report request model. Its field adapters take effect only when the object goes through Gson.
     */
    class ReportParameters {
        @JsonAdapter(ReportNamesJsonAdapter::class)
        @SerializedName("ReportName")
        var reports: Set<SharedReportType>? = null

        @SerializedName("CultureCode")
        var cultureCode: String? = null

        @JsonAdapter(DateTimeJsonAdapterNoMillis::class)
        @SerializedName("StartDate")
        var startDate: DateTime? = null

        @JsonAdapter(DateTimeJsonAdapterNoMillis::class)
        @SerializedName("EndDate")
        var endDate: DateTime? = null

        /**
         * TodayDate keeps milliseconds, while StartDate and EndDate are written without them.
         */
        @JsonAdapter(DateTimeJsonAdapter::class)
        @SerializedName("TodayDate")
        var dateToday: DateTime? = null

        /**
         * Both bounds default to 0.0 and are sent as plain numbers. Their unit is stated only by
         * GlucoseUnits, and nothing here converts between units.
         */
        @SerializedName("TargetRangeLow")
        var targetRangeLow: Double = 0.0

        @SerializedName("TargetRangeHigh")
        var targetRangeHigh: Double = 0.0

        @JsonAdapter(GlucoseUnitsJsonAdapter::class)
        @SerializedName("GlucoseUnits")
        var glucoseUnits: GlucoseUnit? = null
    }

    class GenerateReportResult {
        @SerializedName("ReportUrl")
        var reportUrl: String? = null
    }

    class DeleteAccountParameters : BaseApiParameters() {
        /**
         * The user token returned from the initial authentication
         * request.
         */
        @SerializedName("UserToken")
        var userToken: String? = null

        /**
         * The password of the currently logged in user.
         */
        @SerializedName("Password")
        var password: String? = null
    }

    // Have to key off the 'status' field in the NumeraResponse to know whether to expect 'result' or 'data' to be populated.
    class NumeraResponse<ResultType> {
        /**
         * Gson creates the envelope with this class's no-argument constructor, so a body without a
         * status key keeps 26 and isSuccessful returns false.
         */
        @SerializedName("status")
        var status: Int = UNEXPECTED_ERROR // use UNEXPECTED_ERROR as the safe "default" status

        @SerializedName("reason") // see INVALID_DEVICE_REASON for possible values
        var reason: String? = null

        /**
         * result holds the typed payload of the call and data holds the ErrorData block; either
         * may be null, and the status tells the caller which one to read.
         */
        @SerializedName("result")
        var result: ResultType? = null

        @SerializedName("data")
        var data: ErrorData? = null

        /**
         * Compares against the literal 0, the value of SUCCESS, so every other status, including
         * the default 26, counts as failure.
         */
        fun isSuccessful(): Boolean { return status == 0 }
    }

    //
    // Various API commands.
    //

    /**
     * Get version
     */
    @GET("api/version")
    suspend fun getVersion(
        @Query("Domain") domain: String?,
        @Query("GatewayType") gatewayType: String?
    ): NumeraWebApi.NumeraResponse<NumeraWebApi.GetVersionResult>

    @GET("api/username")
    suspend fun getUserName(
        @Query("Domain") domain: String?,
        @Query("GatewayType") gatewayType: String?,
        @Query("Email") email: String?
    ): NumeraResponse<UserNameResult>

    /**
     * Sends the same GetProfileParameters body as getProfile, but to a different path.
     */
    @POST("api/nisperson/signout")
    suspend fun signOut(
        @HeaderMap headerMap: Map<String, String>,
        @Body getProfileParameters: NumeraWebApi.GetProfileParameters
    ): NumeraWebApi.NumeraResponse<NumeraWebApi.SignOutResult>

    /**
     * A GET that passes the email as a query parameter; the result is read as a message plus a
     * user name.
     */
    @GET("api/passwordreset")
    suspend fun resetPassword(
        @HeaderMap headerMap: Map<String, String>,
        @Query("Domain") domain: String?,
        @Query("GatewayType") gatewayType: String?,
        @Query("Email") email: String?
    ): NumeraResponse<PasswordResetResult>

    /**
     * Authenticate a user using their username, password and domain.
     */
    @POST("api/nisperson/getauthentication")
    suspend fun authenticateUser(
        @HeaderMap headerMap: Map<String, String>,
        @Body authenticateParameters: NumeraWebApi.AuthenticateParameters
    ): NumeraResponse<AuthenticationResult>

    /**
     * Authenticate a user using their username, password and domain.
     */
    @POST("api/nisperson/getauthentication")
    suspend fun authenticateUser2(
        @HeaderMap headerMap: Map<String, String>?,
        @Body authenticateParameters: AuthenticateParameters?
    ): NumeraResponse<AuthenticationResult2>

    /**
     * getProfile and getProfile2 call the same path. They differ only in the result model, and so
     * in how DateOfBirth is parsed and whether UserToken is read.
     */
    @POST("api/nisperson/getAccountInfo")
    suspend fun getProfile(
        @HeaderMap headerMap: Map<String, String>,
        @Body getProfileParameters: NumeraWebApi.GetProfileParameters
    ): NumeraResponse<ProfileFetchResult>

    @POST("api/nisperson/getAccountInfo")
    suspend fun getProfile2(
        @HeaderMap headerMap: Map<String, String>?,
        @Body getProfileParameters: GetProfileParameters?
    ): NumeraResponse<ProfileFetchResult2>

    /**
     * updateProfile, updateProfile2 and updateProfileDomainData all PUT to api/nisperson with
     * different body shapes. The first two expect profile results, while the last expects
     * AuthenticationResult.
     */
    @PUT("api/nisperson")
    suspend fun updateProfile(
        @HeaderMap headerMap: Map<String, String>,
        @Body profileUpdateParameters: NumeraWebApi.ProfileUpdateParameters
    ): NumeraResponse<ProfileFetchResult>


    @PUT("api/nisperson")
    suspend fun updateProfile2(
        @HeaderMap headerMap: Map<String, String>?,
        @Body profileUpdateParameters: ProfileUpdateParameters2?
    ): NumeraResponse<ProfileFetchResult2>

    /**
     * The result field is a bare Boolean, and dateOfBirth goes into the URL as the caller's string
     * with no date adapter applied.
     */
    @GET("api/rules/CheckMinor")
    suspend fun checkMinor(
        @HeaderMap headerMap: Map<String, String>,
        @Query("GatewayType") gatewayType: String?,
        @Query("Country") country: String?,
        @Query("DateOfBirth") dateOfBirth: String?
    ): NumeraResponse<Boolean>

    @POST("api/nisperson/consent")
    suspend fun updateConsent(
        @HeaderMap headerMap: Map<String, String>,
        @Body getProfileParameters: NumeraWebApi.GetConsentParameters
    ): NumeraWebApi.NumeraResponse<NumeraWebApi.UpdateConsentResult>

    /**
     * Registration is answered with the same AuthenticationResult as authenticateUser, so a
     * successful response can carry a UserToken directly.
     */
    @POST("api/nisperson/register")
    suspend fun registerUser(
        @HeaderMap headerMap: Map<String, String>,
        @Body registerParameters: NumeraWebApi.RegisterParameters
    ): NumeraWebApi.NumeraResponse<AuthenticationResult>

    /**
     * Unlike the other PUTs to this path, it takes no header map, so only headers configured on
     * the client are sent.
     */
    @PUT("api/nisperson")
    suspend fun updateProfileDomainData(
        @Body domainDataUpdateParameters: NumeraWebApi.DomainDataUpdateParameters
    ): NumeraWebApi.NumeraResponse<AuthenticationResult>

    /**
     * The body sends the password along with the token, and DeleteAccountResult carries its own
     * Status in addition to the envelope status.
     */
    @POST("api/nisperson/deletepatientaccount")
    suspend fun deletePatientAccount(
        @HeaderMap headerMap: Map<String, String>,
        @Body deleteParameters: NumeraWebApi.DeleteAccountParameters
    ): NumeraWebApi.NumeraResponse<NumeraWebApi.DeleteAccountResult>

    /**
     * The result carries only AccountId. Statuses from this call are read against the
     * updateKnownPassword group, whose values also appear in other groups.
     */
    @POST("api/passwordreset/updateKnownPassword")
    suspend fun changePassword(
        @HeaderMap headerMap: Map<String, String>,
        @Body changePasswordParameters: NumeraWebApi.ChangePasswordParameters
    ): NumeraWebApi.NumeraResponse<NumeraWebApi.ChangePasswordResult>

    /**
     * Takes a pre-built String body and returns result as a raw Gson JsonElement, leaving its
     * shape for the caller to inspect; no header map is attached.
     */
    @POST("api/expected")
    suspend fun uploadExpected(
        @Body deviceData: String
    ): NumeraResponse<com.google.gson.JsonElement>

    /**
     * The envelope status and Result.status are separate values, and the caller has to check both.
     */
    @POST("api/measurements")
    suspend fun uploadMeasurements(
        @HeaderMap headerMap: Map<String, String>,
        @Body deviceData: NumeraWebApi.UploadUDOData.Parameters
    ): NumeraWebApi.NumeraResponse<NumeraWebApi.UploadUDOData.Result>

    /**
     * Sends everything as query parameters, including the report Parameters as one string that
     * Retrofit URL-encodes, and reads back a ReportUrl.
     */
    @GET("api/LibreReport")
    suspend fun generateReport(
        @Query("UserToken") userToken: String?,
        @Query("Domain") domain: String?,
        @Query("GatewayType") gatewayType: String?,
        @Query("Parameters") parameters: String?
    ): NumeraResponse<GenerateReportResult>

    /**
     * A POST whose body uses the lower camel case keys of GetConfigParameters; the answer carries
     * the compatibility block under the literal app.compatibility key.
     */
    @POST("api/config")
    suspend fun getConfig(
        @HeaderMap headerMap: Map<String, String>,
        @Body getConfigParameters: NumeraWebApi.GetConfigParameters
    ): NumeraResponse<GetConfigResult>
}
