/*
 * Holds the strings used as analytics event names, parameter names and parameter values, plus a
 * few log-message prefixes. Every field is a compile-time constant, so its value is inlined into
 * callers, and changing a value means recompiling them. Some names share a value, and several
 * values end in a space. Callers that compare or concatenate these strings must use them exactly
 * as written.
 */
package com.renlalio.trident.app.services.analytics.parameters;

/**
 * All specific constant variables that are used in conjunction with the analytics service
 */
public final class AnalyticsParameters {

    /**
     * The private constructor stops any other instance from being made. Every member is static, so
     * INSTANCE carries no state.
     */
    public static final AnalyticsParameters INSTANCE = new AnalyticsParameters();

    private AnalyticsParameters() {}

    public static final String USER_TYPE = "user_type";
    public static final String SENSOR_SERIAL_NUMBER = "sensor_serial_number";
    public static final String ANONYMOUS = "anonymous";

    /**
     * Writing final static instead of static final does not change the meaning.
     */
    public final static String NEW = "new";
    public static final String EXISTING = "existing";
    public static final String RETURNING = "returning";
    public static final String CREATE_ACCOUNT_TYPE = "create_an_account_type";
    public static final String UNTESTED = "untested";
    public static final String LIBREVIEW = "LibreView";
    public final static String CREATE_NEW_ACCOUNT = "create new account";

    /**
     * These values are lowercase phrases containing spaces, not snake_case keys.
     */
    public static final String CREATE_ACCOUNT_REQD = "create account";
    public static final String CLOSE_REQD = "close";
    public static final String EXIT = "exit";
    public static final String SIGN_IN_REQD = "sign in";

    public final static String CONNECTED_APPS = "connected_apps";

    public static final String ORIGIN = "origin";

    public static final String STATUS = "status";
    public static final String SUCCESS = "success";

    /**
     * ANALYTICS is a prefix. The constants built from it are joined at compile time into the
     * prefix followed by the Send Event text. Each one ends in a space, so a parameter list can be
     * appended directly.
     */
    public static final String ANALYTICS = "Analytics: ";
    /**
     * The trailing space is part of the value.
     */
    public static final String BLE_CONNECTION_HANG_DETECTED = "bleConnectionHangDetected ";
    public static final String ANALYTICS_LIBREVIEW_ACCOUNT_REQUIRED = ANALYTICS + "Send Event: libreview_account_required with parameters as ";

    public static final String NFC_SCAN = "nfc_scan";
    public static final String NFC_CONNECT = "connect";
    /**
     * This holds the same value as CLOSE_REQD, so the string close on its own cannot show which
     * constant produced it.
     */
    public static final String NFC_CLOSE = "close";
    public static final String FSL3 = "FSL3";

    public static final String NFC_SCAN_SUCCESS = "nfc_success";
    public static final String NFC_SCAN_SENSOREXPIRED = "sensor_expired";
    public static final String ACCOUNT_OPTIONS_TITLE = "accountOptionsTitle";
    public static final String NFC_TRANSCEIVE_WRONG_LENGTH_COUNT = "transceiveWrongLengthCount";
    public static final String NFC_TRANSCEIVE_SUCCESS = "transceiveSuccess";
    public static final String NFC_TRANSCEIVE_FAIL = "transceiveFail";
    public static final String NFC_DURATION_IN_MS = "durationMillis";
    public static final String APP_OPEN = "app_open";
    /**
     * APP_ERROR through TIME_UTC each end in a space that belongs to the value. For example,
     * appending a code to ERROR_CODE gives errorCode, a space, then the code.
     */
    public static final String APP_ERROR = "app_error ";
    public static final String ERROR_CODE = "errorCode ";
    public static final String LIFE_COUNT = "lifeCount ";
    public static final String TYPE = "type ";
    public static final String TIME_UTC = "timestamp ";
    public static final String INVALID_APP_STOPPED_ALARM = "invalidAppStoppedAlarm";

    public static final String APP_ERROR_REASON = "app_error_reason";

    public static final String SENSOR_NOT_STARTED = "sensor_not_started";
    public static final String SENSOR_TERMINATED_EXPIRED = "sensor_terminated_expired";
    public static final String SENSOR_INACTIVE = "sensor_became_inactive";

    public static final String RWE_OPT_IN = "rwe_opt_in";
    public static final String RWE_PREVIOUS = "rwe_previous";

    /**
     * Each ns_ value is distinct, so string equality can tell these apart, unlike the close pair.
     */
    public static final String NS_INVALID_USER_NAME = "ns_invalid_user_name";
    public static final String NS_INVALID_PASSWORD = "ns_invalid_password";
    public static final String NS_DUPLICATE_USER = "ns_duplicate_user";
    public static final String NS_DUPLICATE_PROFESSIONAL_ACCOUNT = "ns_duplicate_professional_account";
    public static final String NS_UNREACHABLE = "ns_unreachable";
    public static final String NS_INVALID_DEVICE = "ns_invalid_device";
    public static final String NS_INVALID_TOKEN = "ns_invalid_token";
    public static final String NS_INVALID_REGISTRATION = "ns_invalid_registration";
    public static final String NS_INVALID_USER = "ns_invalid_user";
    public static final String NONE = "none";
    public static final String OTHER_ERROR = "other_error";

    public static final String ACCOUNT_PASSWORD = "account_password";

    public static final String ACCOUNT_SETTINGS = "account_settings";
    public static final String ACCOUNT_CREATION_SUCCESS = "account_creation_success";
    public static final String PASSWORD_MATCH_ERROR = "password_match_error";
    public static final String PASSWORD_REQ_ERROR = "password_requirements_error";

    /**
     * ON, TRUE, OFF and FALSE are uppercase, unlike most values here, so a case-sensitive
     * comparison with lowercase text will not match them.
     */
    public static final String TOGGLED_TO = "toggled_to";
    public static final String ON = "ON";
    public static final String TRUE = "TRUE";
    public static final String OFF = "OFF";
    public static final String FALSE = "FALSE";

    public final static String LOGIN_ATTEMPT = "login_attempt";
    public final static String SIGNUP_ATTEMPT = "signup_attempt";

    public static final String SPLASH_SIGN_IN = "splash_sign_in";
    public static final String SPLASH_GET_STARTED = "splash_get_started";
    public static final String FIRST_START_COMPATIBILITY = "first_start";
    public static final String HELP_COMPATIBILITY = "help";
    public static final String ANALYTICS_DID_VIEW_COMPATIBILITY = ANALYTICS + "Send Event: didView_compatibility with parameters as ";
    public static final String SENSOR_STATUS = "sensor_status";
    public static final String INCOMPATIBLE = "incompatible";
    public static final String APP_USE_COMPATIBILITY = "app_use";

    public static final String COMPATIBLE = "compatible";

    /**
     * The value contains an apostrophe and a space and is stored exactly as shown.
     */
    public static final String DONT_ALLOW = "Don't allow";

    public static final String MENU_ALARMS_UNAVAILABLE_BANNER = "alarms_menu";

    public static final String HOME_ALARMS_UNAVAILABLE_BANNER = "home_screen";

}
