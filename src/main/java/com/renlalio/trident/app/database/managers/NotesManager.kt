package com.renlalio.trident.app.database.managers

import com.renlalio.trident.app.database.ext.createOrUpdate
import com.renlalio.trident.app.database.ext.executeTransaction
import com.renlalio.trident.app.database.ext.getDefaultRealm
import com.renlalio.trident.app.entities.GlucoseReadingEntity
import com.renlalio.trident.app.entities.NoteElementEntity
import com.renlalio.trident.app.entities.NotesEntity
import com.renlalio.trident.app.frameworks.core.AppClock
import com.renlalio.trident.app.repository.SensorBaseRepository
import io.realm.Sort
import java.time.Instant
import java.time.ZoneId
import java.util.Date
import java.util.TimeZone
import org.joda.time.DateTime

/**
 * Notes data manager
 */

object NotesManager : BaseManager() {
    /**
     * Adjusts the note's UTC timestamp by the offset difference between the note's time zone
     * and the device's default time zone.
     */
    private fun adjustTimestampForTimeZone(entity: NotesEntity, direction: Boolean) {
        // ZoneId.of throws for an id it cannot parse, so a note with a bad timeZone fails here
        // before any offset is applied.
        val zoneId = ZoneId.of(entity.timeZone)
        val entityTimeZone = TimeZone.getTimeZone(entity.timeZone)

        val valueInSecondsDst: Int
        val instant = Instant.ofEpochMilli(entity.timestampUTC)
        val zoneDateTime = instant.atZone(zoneId)
        // This is the note's own instant; it is used only to ask whether the note's zone was in
        // daylight time at that moment.
        val currentDate = Date(zoneDateTime.toInstant().toEpochMilli())
        // The daylight amount is taken from the device's default zone, not the note's zone, and is
        // zero when the note's zone was on standard time.
        valueInSecondsDst = if (entityTimeZone.inDaylightTime(currentDate)) {
            TimeZone.getDefault().dstSavings
        } else {
            0
        }

        // When true, this adds the note zone's offset at the note's instant and subtracts the
        // device's offset at that instant. dstSavings counts only when daylight time applies.
        // Example: note zone raw 3,600,000 in daylight time with dstSavings 3,600,000, device raw 0
        // and dstSavings 0, gives +7,200,000 ms.
        if (direction) {
            entity.timestampUTC =
                zoneDateTime.toInstant().toEpochMilli() + entityTimeZone.getOffset(currentDate.time) - TimeZone.getDefault().getOffset(currentDate.time)
        } else {
            // When false, the timestamp changes only if the raw offsets differ; equal raw offsets
            // leave timestampUTC untouched.
            if (entityTimeZone.rawOffset < TimeZone.getDefault().rawOffset) {
                entity.timestampUTC =
                    zoneDateTime.toInstant().toEpochMilli() + (entityTimeZone.rawOffset - (TimeZone.getDefault().rawOffset + valueInSecondsDst) * 2)
            } else if (entityTimeZone.rawOffset > TimeZone.getDefault().rawOffset) {
                entity.timestampUTC =
                    zoneDateTime.toInstant().toEpochMilli() - TimeZone.getDefault().rawOffset + (valueInSecondsDst * 2)
            }
        }
    }

    /**
     * Creates notes for episode glucose readings that have no note in the same minute and adds
     * the given notes after them. The created notes are not saved to the db.
     */
    private fun mergeWithGlucoseEvents(
        notes: List<NotesEntity>?,
        glucoseReadings: List<GlucoseReadingEntity>?
    ): List<NotesEntity> {
        val results = mutableListOf<NotesEntity>()

        // A null notes list yields an empty result even when readings are given.
        if (notes != null) {
            // In masked mode glucose events are not merged
            if (!isMaskedMode()) {
                // find the highest note.id to be able to create some fake id so that
                // we can pass the generated NotesEntity to a collection and sort by id
                var nextNoteRecordNumber = if (notes.isEmpty()) {
                    0
                } else {
                    // Generated ids continue above the highest existing id so they do not collide
                    // with the given notes.
                    notes.sortedWith(NoteIdAscComparator()).last().id
                }

                if (glucoseReadings != null && glucoseReadings.isNotEmpty()) {
                    for (g in glucoseReadings) {

                        // backfilled readings are skipped
                        if (g.isBackfilled) {
                            continue
                        }

                        // readings with an episode start flag of 0 or 8 get no note
                        if (g.episodeStartFlag != 0 && g.episodeStartFlag != 8) {
                            val n = NotesEntity(g)
                            // Matching is to the whole minute, so seconds are ignored.
                            val onMinute = n.entryDateTime.minuteOfDay().roundFloorCopy()

                            val dupes = mutableListOf<NotesEntity>()

                            // A reading already has a note when a given note links to the same
                            // reading id in the same floored minute.
                            for (y in notes) {
                                val futureReading = y.glucoseReading
                                if (futureReading != null && futureReading.id == g.id &&
                                    y.entryDateTime.minuteOfDay().roundFloorCopy() == onMinute
                                ) {
                                    dupes.add(y)
                                }
                            }

                            if (dupes.size == 0) {
                                // Pre-increment: with a highest id of 12, generated notes get 13,
                                // 14 and so on; with no notes they start at 1.
                                n.id = ++nextNoteRecordNumber
                                adjustTimestampForTimeZone(n, true)
                                results.add(n)
                            }
                        }
                        g.alarmEpisodeFlag
                    }
                }
            }
            // Generated notes come first, followed by the given notes in their original order.
            results.addAll(notes)
        }

        return results
    }

    fun insertNote(notes: NotesEntity): NotesEntity {
        // The id is reserved before the transaction and is also used to read the row back
        // afterwards.
        val id = SequenceManager.nextNoteId()
        var notesEntity = NotesEntity()

        executeTransaction {
            notesEntity = it.createObject(NotesEntity::class.java, id)
            notesEntity.timestampUTC = notes.timestampUTC
            notesEntity.timestampLocal = notes.timestampLocal
            notesEntity.timeZone = notes.timeZone
            notesEntity.comment = notes.comment

            if (notes.glucoseReading != null) {
                notesEntity.glucoseReading = it.copyToRealmOrUpdate(notes.glucoseReading!!)
            }

            // noteElements must not be null, or this throws inside the transaction.
            for (el in notes.noteElements!!) {
                notesEntity.noteElements?.add(el)
            }

            notesEntity.isDeleted = notes.isDeleted

            notesEntity.foodGramsCarbs = notes.foodGramsCarbs
            notesEntity.foodServingSize = notes.foodServingSize
            notesEntity.foodTag = notes.foodTag
            notesEntity.fastInsulinTag = notes.fastInsulinTag
            notesEntity.fastInsulinDose = notes.fastInsulinDose
            notesEntity.slowInsulinTag = notes.slowInsulinTag
            notesEntity.slowInsulinDose = notes.slowInsulinDose
            notesEntity.exerciseTag = notes.exerciseTag
            notesEntity.exerciseDurationInMinutes = notes.exerciseDurationInMinutes
        }

        // The row is reread after commit and returned as a detached copy. If it is not found, the
        // object built in the transaction is returned instead.
        return getDefaultRealm().use {
            val query = it.where(NotesEntity::class.java)
            query.equalTo("id", id)
            val results = query.findAll()
            results.lastOrNull()?.let { entity -> it.copyFromRealm(entity) }
        } ?: notesEntity
    }

    fun insertNoteElement(noteType: Int, subType: Int, value: Double, servingSize: Double): NoteElementEntity {
        val id = SequenceManager.nextNoteElementId()
        var notesElementEntity = NoteElementEntity()

        executeTransaction {
            notesElementEntity = it.createObject(NoteElementEntity::class.java, id)
            notesElementEntity.noteType = noteType
            notesElementEntity.subType = subType
            notesElementEntity.noteValue = value
            notesElementEntity.servingSize = servingSize
        }

        // The row is reread after commit and returned detached, with the same fallback as
        // insertNote.
        return getDefaultRealm().use {
            val query = it.where(NoteElementEntity::class.java)
            query.equalTo("id", id)
            val results = query.findAll()
            results.lastOrNull()?.let { entity -> it.copyFromRealm(entity) }
        } ?: notesElementEntity

    }

    fun findFirstNoteAt(dateTimeUTC: DateTime): NotesEntity? {
        return getDefaultRealm().use {
            val query = it.where(NotesEntity::class.java)
            // The bound is inclusive, so a note exactly at dateTimeUTC is returned. The earliest
            // non-deleted note wins.
            query.greaterThanOrEqualTo("timestampUTC", dateTimeUTC.millis)

            // exclude deleted notes
            query.equalTo("isDeleted", false).sort("timestampUTC", Sort.ASCENDING)

            val note = query.findFirst()

            note?.let { entity ->
                it.copyFromRealm(entity)
            }
        }
    }

    fun findLastNoteAt(dateTimeUTC: DateTime): NotesEntity? {
        return getDefaultRealm().use {
            val query = it.where(NotesEntity::class.java)
            // The bound is inclusive, and descending order makes findFirst return the latest note
            // at or before dateTimeUTC.
            query.lessThanOrEqualTo("timestampUTC", dateTimeUTC.millis)

            // exclude deleted notes
            query.equalTo("isDeleted", false).sort("timestampUTC", Sort.DESCENDING)

            val note = query.findFirst()
            note?.let { entity ->
                it.copyFromRealm(entity)
            }
        }
    }

    /**
     * Return All active Entered notes merged with any episode alarm events that do not have notes
     * associated.
     */
    fun getAllNotesMerged(): List<NotesEntity> {
        val notes = getActiveNotes()
        for (n in notes) {
            // Stored notes are shifted the same way as the notes generated in the merge, so both
            // sets use one time base.
            adjustTimestampForTimeZone(n, true)
        }

        return mergeWithGlucoseEvents(
            notes,
            if (isMaskedMode()) null else GlucoseDataManager.episodeStartReadings
                .sortedWith(GlucoseTimestampComparator())
        )
    }

    fun getAllNoteElements(): List<NoteElementEntity> {
        return getDefaultRealm().use {
            val query = it.where(NoteElementEntity::class.java)
            val results = query.findAll()

            it.copyFromRealm(results)
        }
    }

    fun getAllNotes(): List<NotesEntity> {
        return getDefaultRealm().use {
            val query = it.where(NotesEntity::class.java)
            val results = query.findAll()

            it.copyFromRealm(results)
        }
    }

    /**
     * returns the note with highest id
     */
    fun getLatestNote(): NotesEntity? {
        return getDefaultRealm().use {
            val query = it.where(NotesEntity::class.java)
            // Deleted notes are included, and no time zone adjustment is applied.
            val results = query.findAll().sort("id")

            results.lastOrNull()?.let { entity -> it.copyFromRealm(entity) }
        }
    }

    fun getLatestGlucoseReading(): GlucoseReadingEntity? {
        val sensorEntity = SensorBaseRepository.getCurrentSensor()
        return sensorEntity?.let { GlucoseDataManager.getLatestReadingByTimestamp(it)}
    }

    fun getNotesBetween(fromDate: Date, endDate: Date): List<NotesEntity> {
        val notes = queryNotesBetween(fromDate, endDate, true)
            .sortedWith(NoteIdComparator())

        return mergeWithGlucoseEvents(
            notes,
            if (isMaskedMode()) null else GlucoseDataManager.getCurrentReadingsInRange(
                fromDate,
                endDate
            ).sortedWith(GlucoseTimestampSortComparator())
        )
    }

    /**
     * returns a list of Not-Deleted Notes
     */
    fun getActiveNotes(): List<NotesEntity> {
        return getDefaultRealm().use {
            val query = it.where(NotesEntity::class.java)
            query.equalTo("isDeleted", false).sort("id")

            it.copyFromRealm(query.findAll())
        }
    }

    fun getNoteById(id: Int): NotesEntity? {
        val results = getDefaultRealm().use {
            val query = it.where(NotesEntity::class.java)
            query.equalTo("id", id).findFirst()

            it.copyFromRealm(query.findAll())
        }

        val note = results.firstOrNull()
        // Only the first match is adjusted and returned.
        note?.let { n -> adjustTimestampForTimeZone(n, true) }

        return note
    }

    fun queryNotesBetween(fromDate: Date, endDate: Date, direction: Boolean): List<NotesEntity> {
        val results = getDefaultRealm().use {
            val query = it.where(NotesEntity::class.java)

            // Realm between includes both endpoints.
            query.between("timestampUTC", fromDate.time, endDate.time)

            query.equalTo("isDeleted", false)

            val results = query.findAll().sort("timestampUTC", Sort.ASCENDING)

            it.copyFromRealm(results)
        }

        // The shift is applied to detached copies, so the stored timestamps stay unchanged.
        for (n in results) {
            adjustTimestampForTimeZone(n, direction)
        }

        return results
    }

    /**
     * Returns notes for the given ids array
     */
    fun getNotesByIdArray(ids: Array<Int>): List<NotesEntity> {
        val results = getDefaultRealm().use {
            val query = it.where(NotesEntity::class.java)
            // Ids with no row are simply absent, and the result is ordered by timestamp.
            query.`in`("id", ids).sort("timestampUTC")
            it.copyFromRealm(query.findAll())
        }

        for (n in results) {
            adjustTimestampForTimeZone(n, true)
        }
        return results
    }

    /**
     * Returns notes for the given note ID list
     */
    fun getNotesByIdList(recordNumbers: List<Int>): List<NotesEntity> {
        // Unlike getNotesByIdArray, this neither sorts nor adjusts for time zone.
        return getDefaultRealm().use {
            val query = it.where(NotesEntity::class.java)
            query.`in`("id", recordNumbers.toTypedArray())
            it.copyFromRealm(query.findAll())
        }
    }

    /**
     * Gets the latest glucose reading and the note attached to it.
     * If the latest glucose reading is older than 5 minutes, the latest note is returned
     * when it is newer than 5 minutes.
     *
     * @return the note attached to the latest glucose reading, the recent latest note, or null if
     * the conditions above are not met.
     */
    fun getNoteMatchingLatestGlucose(): NotesEntity? {
        var result: NotesEntity? = null
        val latestGlucose = getLatestGlucoseReading()

        // 5 * 60 * 1000 = 300,000 ms. If the latest reading is older than this, only a note newer
        // than 300,000 ms is returned. With no reading the result is null.
        if (latestGlucose != null && AppClock.currentTimeMillis() - latestGlucose.timestampUTC.time > 5 * 60 * 1000 /* 5 mins */) {
            val latestNote: NotesEntity? = getLatestNote()
            if (latestNote != null) {
                // The latest note is chosen by highest id and is not time-zone adjusted. A future
                // timestamp gives a negative elapsed value, which passes the check.
                val elapsed = AppClock.currentTimeMillis() - latestNote.timestampUTC
                result = if (elapsed < 5 * 60 * 1000 /* 5 mins */) {
                    latestNote
                } else {
                    null
                }
            }
        } else if (latestGlucose != null) {
            // For a fresh reading, the newest active note linked to that reading is chosen.
            getActiveNotes().sortedWith(NoteIdDescComparator())
                .firstOrNull { n -> n.glucoseReading != null && n.glucoseReading?.id == latestGlucose.id }
                ?.let {
                    adjustTimestampForTimeZone(it, true)
                    result = it
                }
        }

        return result
    }

    /**
     * Deletes a note by storing its updated state
     */
    fun deleteNote(notes: NotesEntity): Boolean {
        // The entity is stored as given, so the caller sets isDeleted beforehand.
        return tryRun {
            createOrUpdate(notes)
        }
    }
}
