package app.glucose3

import com.google.gson.Gson

/**
 * The alarm settings an alarm-settings app event carries in its parameters, as JSON.
 */
class AlarmSettings(val low: Alarm, val high: Alarm, val signalLoss: Alarm) {

    class Alarm(val threshold: Double, val enabled: Boolean)

    companion object {
        /**
         * Returns null when the parameters are not alarm settings.
         */
        fun from(eventParams: String): AlarmSettings? =
            try {
                Gson().fromJson(eventParams, AlarmSettings::class.java)
            } catch (e: Exception) {
                null
            }
    }
}
