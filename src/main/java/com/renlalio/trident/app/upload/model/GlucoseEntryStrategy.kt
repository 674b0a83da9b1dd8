/*
 * Contract for building a glucose record's extended upload properties, with a shared helper that
 * turns a trend arrow into its upload label.
 */
package com.renlalio.trident.app.upload.model

import com.google.gson.JsonObject
import app.glucose2.GlucoseRecord
import app.glucose3.TrendArrow

interface GlucoseEntryStrategy {
    fun process(reading: GlucoseRecord): JsonObject

    /**
     * The when has no else branch, so it must name every TrendArrow constant.
     */
    fun serializeTrend(trendArrow: TrendArrow) =  when(trendArrow) {
        TrendArrow.NOT_DETERMINED -> "NotDetermined"
        TrendArrow.FALLING_QUICKLY -> "FallingQuickly"
        TrendArrow.FALLING -> "Falling"
        TrendArrow.STABLE -> "Stable"
        TrendArrow.RISING -> "Rising"
        TrendArrow.RISING_QUICKLY -> "RisingQuickly"
    }

}
