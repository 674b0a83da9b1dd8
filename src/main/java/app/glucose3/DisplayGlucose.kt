/*
 * Works out a glucose status for one banner reading. It passes an mg/dL value, fixed when the
 * object is built, to getGlucoseRange.
 */
package app.glucose3

import app.units.GlucoseUnit
import banner.BannerReading
import com.renlalio.trident.app.views.charts.getGlucoseRange
import com.renlalio.trident.app.views.charts.roundTo

class DisplayGlucose(
    reading: BannerReading
) {
    /**
     * In mmol mode the reading is divided by 18, passed through roundTo(1), multiplied back and
     * rounded to an integer. In mg/dL mode it is only truncated with toInt.
     */
    private var mgdl=
        if (GlucoseSettings.glucoseUnit== GlucoseUnit.MMOL_PER_LITER) Math.rint(
            (reading.reading / GlucoseNumberFormat().getConversionFactor()).roundTo(1) * GlucoseNumberFormat().getConversionFactor()
        )
            .toInt() else reading.reading.toInt()

    fun GetGlucoseStatus():GlucoseStatus
    {
       return getGlucoseRange(mgdl)
    }


}
