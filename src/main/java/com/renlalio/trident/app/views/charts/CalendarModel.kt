/*
 * Chart model that holds only the list of local calendar days with data.
 */
package com.renlalio.trident.app.views.charts

import org.joda.time.LocalDate

data class CalendarModel(
    val daysWithData: List<LocalDate>
) : ChartModel {

}
