/*
 * Holds one logged event; title, icon name and error code may be null.
 */
package app.glucose2

import java.util.Date
import java.util.TimeZone

data class EventLogEntry (
    val title: String?,
    val body: String,
    val date: Date,
    val timeZone: TimeZone,
    val iconName: String?,
    val errorCode: Int?,
    val eventData: String
) {
}
