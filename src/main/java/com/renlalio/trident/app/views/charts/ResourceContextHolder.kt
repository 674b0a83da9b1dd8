/*
 * Serves the calendar model it was built with, unchanged, through the ObjectModelProvider
 * interface.
 */
package com.renlalio.trident.app.views.charts

/**
 * The page-level model of the daily graph: the days that have data, for its date picker.
 */
class ResourceContextHolder(private val model: CalendarModel) : ObjectModelProvider {
    override fun getModel(): CalendarModel = model
}
