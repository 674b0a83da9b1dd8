/*
 * Records application events in the default Realm and reads them back as detached copies.
 * addBlocking gives each new event the next id from SequenceManager on the IO dispatcher and waits
 * for the write, so the returned entity carries its stored id. The readers return every event,
 * filter by error code and start date, filter by a list of ids, or map events to log entries
 * sorted newest first.
 */
package com.renlalio.trident.app.database.managers

import com.renlalio.trident.app.database.ext.createOrUpdate
import com.renlalio.trident.app.database.ext.getDefaultRealm
import com.renlalio.trident.app.entities.AppEventEntity
import app.glucose2.EventLogEntry
import io.realm.Sort
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import java.util.Date

object AppEventManager: BaseManager(){

    fun addBlocking(eventErrorCode: Int, timestampUTC: Date, timeZone: String, eventParams: String, eventData: String,
            isSent: Boolean, eventType: Int): AppEventEntity {

        var appEvent = AppEventEntity(0, eventErrorCode, eventType,  timestampUTC, timeZone, eventParams, eventData, isSent)

        val job = GlobalScope.launch(Dispatchers.IO) {
            appEvent = withContext(Dispatchers.IO) {
                // The id is drawn inside the IO block, so it is set before createOrUpdate stores
                // the event.
                appEvent.id = SequenceManager.nextAppEventId()
                createOrUpdate(appEvent)
                appEvent
            }
        }
        runBlocking { job.join() }
        return appEvent
    }

    val allEvents: List<AppEventEntity>
        get() {
            getDefaultRealm().use {
                return it.copyFromRealm(it.where(AppEventEntity::class.java).findAll())
            }
        }

    val eventLogEntries : List<EventLogEntry>
        get() {
            val events : MutableList<EventLogEntry> = arrayListOf()
            getDefaultRealm().use { realm ->
                realm.where(AppEventEntity::class.java).findAll()
                        .let { realm.copyFromRealm(it) }
                        .forEach { appEventEntity ->
                            appEventEntity.eventLogEntry?.let { events.add(it) }
                        }
            }
            return events.sortedWith(EventLogEntryComparator())
        }

    fun getRecentEventsByErrorCode(eventErrorCode: Int, fromDate: Date) : List<AppEventEntity> {
        getDefaultRealm().use { realm ->
            val results = realm.where(AppEventEntity::class.java).apply {
                this.equalTo("eventErrorCode", eventErrorCode)
                // The bound is inclusive: an event stamped exactly at fromDate is returned.
                this.greaterThanOrEqualTo("timestampUTC", fromDate)
                this.sort("timestampUTC", Sort.DESCENDING)
            }
            return realm.copyFromRealm(results.findAll())
        }
    }

    fun getEventsByRecordNumbers(recordNumbers: List<Int>) : List<AppEventEntity> {
        val allEvents = getDefaultRealm().use { realm ->
            realm.copyFromRealm(realm.where(AppEventEntity::class.java).findAll()) }
        // Filtering happens in memory after loading every event; an empty list yields no results,
        // and repeated numbers do not repeat matches.
        return allEvents.filter{ recordNumbers.contains(it.id) }
    }


    /* We need our event log entries sorted in most recent to oldest order */
    private class EventLogEntryComparator : Comparator<EventLogEntry> {
        override fun compare(event1: EventLogEntry, event2: EventLogEntry): Int {
            // Arguments are swapped so later dates sort first.
            return compareValues(event2.date, event1.date)
        }
    }

}
