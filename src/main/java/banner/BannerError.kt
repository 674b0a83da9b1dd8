/*
 * Enumerates banner error cases, each with a private string raw value; None means no error.
 */
package banner

enum class BannerError(private val rawValue: String) {
    None("NOT_AN_ERROR"),
    SignalLoss("SIGNAL_LOSS"),
    BleOff("BLUETOOTH_OFF"),
    ZeroReading("INVALID_READING"),
    AppPermissionsRequired("APP_PERMISSIONS REQUIRED"),
    GMinMaxOutOfRange("GMIN_GMAX_OUT_OF_RANGE");

    companion object
}
