/*
 * Shared chart constants in a companion object: time spans in milliseconds and minutes, glucose
 * thresholds and limits, drawing sizes, a highlight color and the text for a missing value. All
 * are compile-time constants except deviceTimeZone and defaultLocale, which are computed
 * properties.
 */
package com.renlalio.trident.app.views.charts

import android.graphics.Color
import com.renlalio.trident.app.util.TimeProvider
import java.util.Locale
import org.joda.time.DateTimeZone

internal class ChartConstants {
 companion object {
     const val MILLISECONDS_IN_FIVE_MINUTES = 300000
     /**
      * 60000 * 60 * 24 is 86,400,000 ms, which fits in Int. The same pattern for 30 days would
      * overflow Int.
      */
     const val kOneDayMillis: Int = 60000 * 60 * 24
     const val kOneMinuteMillis: Int = 60000
     const val kHoursInDay: Int = 24

     const val chartTimeTrimFactor: Int = 1000

     const val graphMaxThreshold = 350
     const val graphNormalMaxMmol = 378
     const val graphNormalMaxMgdl = 351
     const val glucoseLowerAlertThreshold = 70
     const val glucoseUpperAlertThreshold = 250

     const val glucoseLowerLimit = 40
     const val glucoseUpperLimit = 500

     const val graphBufferMinutes: Int = 20
     const val graphLastScanTimeLimitMinutes: Int = 15
     const val graphConnectedRealTimeLimitMinutes: Int = 25
     const val graphConnectedHistoricReadingTimeLimitMinutes: Int = 20

     const val circleRadius = 6f
     const val highlightScale = 1.5f
     const val graphHighlightColor = Color.DKGRAY

     const val graphPointerHeight = 10f

     const val graphLineThickness = 1f
     const val axisExtension = 10

     const val noteIconWidth = 24f
     const val noteIconHeight = 36f
     const val timeChangeIconOffset = 24f
     const val timeChangeIconHeight = 24f

     const val noValue = "--"
     /**
      * The getter runs on every read, so a change to the device time zone shows up on the next
      * access instead of being fixed at class load.
      */
     val deviceTimeZone: DateTimeZone get() = DateTimeZone.forTimeZone(TimeProvider.getDeviceTimeZone())
     val defaultLocale: Locale get() = Locale.getDefault()

     const val chartReferenceTime = 1546329600

} }
