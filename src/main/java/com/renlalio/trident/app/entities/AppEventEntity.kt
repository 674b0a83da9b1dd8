/*
 * Stores an app event as a Realm object, keeping its type as a raw integer and its zone as a name
 * string. The raw type is read back through EventType for the app's own type and through
 * ErrorCategory when building a log entry.
 */
package com.renlalio.trident.app.entities

import androidx.annotation.Keep
import app.glucose2.EventLogEntry
import app.glucose3.ErrorCategory
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date
import java.util.TimeZone

@Keep
open class AppEventEntity(id: Int = 1,
                          eventType: Int = EventType.NONE.rawValue,
                          eventErrorCode: Int = 0,
                          timestampUTC: Date = Date(),
                          timeZone: String = "UTC",
                          eventParams: String = "Er3, 365, T",
                          eventData: String = "",
                          display: Boolean = false) : RealmObject() {

    @PrimaryKey
    var id: Int = id
    var eventType: Int = eventType
    var eventErrorCode: Int = eventErrorCode
    /**
     * The instant is kept as a Date, and the zone name is stored separately in timeZone for
     * rebuilding local time.
     */
    var timestampUTC: Date = timestampUTC
    var timeZone: String = timeZone
    var eventParams: String = eventParams
    var eventData: String = eventData
    var display: Boolean = display


    fun getAppEventType() : EventType {
        // Unknown raw values fall back to NONE, so callers never get null.
        return EventType.fromRawValue(this.eventType) ?: EventType.NONE
    }

    // Only displayed events of the error categories below produce a log entry
    val eventLogEntry : EventLogEntry? get() {
        if (!this.display) {
            return null;
        }
        // The same eventType value is read here as an ErrorCategory, not as an EventType.
        when (ErrorCategory.fromRawValue(this.eventType)) {
            ErrorCategory.SensorException,ErrorCategory.AppException,ErrorCategory.NewYuUploadFailure,ErrorCategory.OneStepUploadFailure -> {}
            else -> return null
        }

        // The error code fills both the first string argument and the numeric field, and the zone
        // name is resolved with TimeZone.getTimeZone.
        return EventLogEntry(this.eventErrorCode.toString(),this.eventParams,this.timestampUTC,TimeZone.getTimeZone(this.timeZone),null,this.eventErrorCode,this.eventData)
    }
}
