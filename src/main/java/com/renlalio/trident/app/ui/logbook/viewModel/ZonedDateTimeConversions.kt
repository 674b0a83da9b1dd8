/*
 * Converts a java.time ZonedDateTime to a Joda DateTime at the same instant, keeping its zone.
 */
package com.renlalio.trident.app.ui.logbook.viewModel

import java.time.ZonedDateTime
import java.util.TimeZone

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

fun ZonedDateTime.toDateTime(): DateTime {
    return DateTime(
        this.toInstant().toEpochMilli(),
        DateTimeZone.forTimeZone(TimeZone.getTimeZone(zone))
    )
}
