/*
 * Creates SimpleDateFormat instances for the chart's time labels, each built with the default
 * locale at the moment of the call. isAmPmFirst looks at the locale's short time pattern so the
 * 12-hour format puts the AM/PM marker on the same side the locale does.
 */
package com.renlalio.trident.app.views.charts

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

class TimeFormats {

    companion object {


        fun createHourFormat12(): SimpleDateFormat {
            // "ah" puts the marker before the hour and "ha" puts it after.
            val pattern = if (isAmPmFirst()) "ah" else "ha"
            return SimpleDateFormat(pattern, Locale.getDefault())
        }

        fun createTime24Format(): SimpleDateFormat {
            return SimpleDateFormat("HH:mm", Locale.getDefault())
        }

        fun createAmPmFormat(): SimpleDateFormat {
            return SimpleDateFormat("a", Locale.getDefault())
        }

        fun createHourFormat(): SimpleDateFormat {
            return SimpleDateFormat("h", Locale.getDefault())
        }

        /**
         * Returns false when the locale's short time format is not a SimpleDateFormat or its
         * localized pattern does not start with 'a'.
         */
        fun isAmPmFirst(): Boolean {
            val timeInstance =
                DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault())
            val sdf = timeInstance as? SimpleDateFormat
            val pattern = sdf?.toLocalizedPattern()
            return pattern?.firstOrNull() == 'a'
        }

    }
}
