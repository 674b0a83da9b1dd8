/*
 * Backs the logbook screens with a Logbook built from all stored notes. The Logbook is loaded on
 * an IO coroutine, kept with its note list in two fields and copied into LogbookCache, and later
 * requests reuse that copy while it holds dates. Saving or deleting a note goes through
 * NotesManager and then clears the copy, so the next request reloads it. For a single day, glucose
 * readings are merged with note entries, and AdjustedNotesEntry markers are added where the UTC
 * offset changes between neighbours. Results reach the UI as LogbookUiEvent or ActualNotesEvent
 * values, and setPromptTime must run before computeEntryTime because that method reads
 * logbookDate, hour and minute.
 */
package com.renlalio.trident.app.ui.logbook.viewModel

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.core.os.bundleOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.renlalio.trident.app.database.GlucoseReadingRepository
import com.renlalio.trident.app.database.RealmDatabaseSetup
import com.renlalio.trident.app.database.managers.NotesManager
import com.renlalio.trident.app.database.managers.SequenceManager
import com.renlalio.trident.app.entities.GlucoseReadingEntity
import com.renlalio.trident.app.entities.NoteElementEntity
import com.renlalio.trident.app.entities.NotesEntity
import com.renlalio.trident.app.frameworks.core.AppClock
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.ui.common.LiveEvent
import com.renlalio.trident.app.ui.settings.data.UnitSettings
import com.renlalio.trident.app.upload.libreView.LVDataUploadEvent
import com.renlalio.trident.app.util.AdjustedNotesEntry
import com.renlalio.trident.app.util.DurationFormatter
import com.renlalio.trident.app.util.TimeAware
import com.renlalio.trident.app.util.TimeProvider
import com.renlalio.trident.app.util.addCalendarField
import com.renlalio.trident.app.util.addDays
import com.renlalio.trident.app.views.charts.GlucoseGraphBuilder
import app.glucose2.GlucoseRecord
import io.realm.RealmList
import io.realm.exceptions.RealmPrimaryKeyConstraintException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logbook.Logbook
import logbook.LogbookCache
import logbook.LogbookEntry
import masking.MaskedModeManager
import app.insulin.model.ExerciseIntensity
import app.insulin.model.MealType
import app.insulin.model.EntryType as NoteElementType
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import org.joda.time.LocalTime
import app.units.CarbUnit
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

class LogbookViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Events sent on logbookUiLiveEvent; each carries the result of one public method, and Cleared
     * is posted after a delete.
     */
    sealed class LogbookUiEvent {
        class LogbookLoaded(val logbook: Logbook) : LogbookUiEvent()
        class NoteSaved(val notesEntity: NotesEntity?) : LogbookUiEvent()
        object Cleared : LogbookUiEvent()
        class CalendarDatesLoaded(val filteredEntryDates: ArrayList<LocalDate>, val minDate: LocalDate?) : LogbookUiEvent()
        class EntriesLoaded(val logBookEntries: List<LogbookEntry<TimeAware>>) : LogbookUiEvent()
        class OpenTimePrompt(val bundle: Bundle): LogbookUiEvent()
    }

    /**
     * Event type used only by getActualNotes, delivered on showActualNotesEvent rather than the
     * shared UI stream.
     */
    sealed class ActualNotesEvent {
        class ActualNotesLoaded(val logbook: Logbook?) : ActualNotesEvent()
    }

    /**
     * Application context, so it outlives any screen; it is handed to AdjustedNotesEntry when
     * time-change markers are built.
     */
    private val context: Context = getApplication<Application>().applicationContext
    /**
     * Source of the user's carb unit (getSettingsItem), which decides which quantity slot a food
     * element uses.
     */
    private val settingsManager = UnitSettings
    private var TAG: String = LogbookViewModel::class.java.name

    /**
     * Paths on the calling thread assign value directly, while IO coroutines use postValue.
     */
    private val logbookUiLiveEvent = LiveEvent<LogbookUiEvent>()
    private var showActualNotesEvent = MutableLiveData<ActualNotesEvent>()

    /**
     * The merged note list sorted by entryDateTime and the Logbook built from it; when both are
     * null, the next createLogbook or getCalendarPickerDates reloads from NotesManager.
     */
    private var allNotesList: List<NotesEntity>? = null
    private var logbook: Logbook? = null
    /**
     * Set only by setPromptTime; buildDateTime throws UninitializedPropertyAccessException if it
     * runs first.
     */
    private lateinit var logbookDate: LocalDate
    private var hour: Int = 0
    private var minute: Int = 0
    private var promptForTimeModel: DateTime? = null

    /**
     * Turns the chosen hour and minute on logbookDate into the time for a new note, using the zone
     * of the nearest stored reading or note when that zone's offset differs from the device's.
     */
    private fun computeEntryTime(): DateTime {
        // The chosen wall clock time in the TimeProvider zone is the starting candidate.
        val currentTime = buildDateTime(hour, minute, DateTimeZone.forTimeZone(TimeProvider.getTimeZone()))

        // A future time has no earlier reading or note to compare against, so it is used
        // unchanged.
        if (currentTime > DateTime(AppClock.getCurrentTime())) {
            return currentTime
        }

        // Keyed by instant; if the reading and the note share one Date, the note's zone replaces
        // the reading's because it is stored second.
        val timeZoneMap = HashMap<Date, TimeZone>()
        val lastReading =
            GlucoseReadingRepository.getInstance()
                .getHistoricReadingAt(currentTime.toDate())

        val closestNote = NotesManager.findFirstNoteAt(currentTime)

        // With nothing stored at that time, the device zone is kept.
        if (lastReading == null && closestNote == null) {
            return currentTime
        }

        lastReading?.let {
            timeZoneMap[lastReading.timestampUTC] = lastReading.timeZone
        }

        closestNote?.let { note ->
            val noteTime = note.entryDateTime.toDate()
            val timeZone = TimeZone.getTimeZone(note.timeZone)
            timeZoneMap[noteTime] = timeZone
        }

        // Sorting puts the earlier of the two instants first, and that entry's zone is the
        // reference.
        val treeMap = timeZoneMap.toSortedMap()

        // Despite its name, this is the chosen time itself, as a ZonedDateTime in its own zone.
        val lastReadingTime = ZonedDateTime.ofInstant(
            currentTime.toDate().toInstant(),
            currentTime.zone.toTimeZone().toZoneId()
        )

        treeMap[treeMap.firstKey()]?.let { timeZone ->
            val offSet1 = lastReadingTime.offset.totalSeconds
            // The reference offset is taken at the reference entry's own instant, not at the
            // chosen time.
            val offSet2 = ZonedDateTime.ofInstant(treeMap.firstKey().toInstant(), timeZone.toZoneId()).offset.totalSeconds

            // if a DST change occurs between the two entries,  flip the local time
            if ( offSet2 != offSet1 ){
                // Keeps the wall clock and swaps the zone. For example, 08:00 chosen at +02:00
                // with a reference entry at +01:00 gives 7200 vs 3600 seconds, so 08:00 at +01:00
                // is returned, one hour later as an instant.
                val timeToUse = ZonedDateTime.ofInstant(
                    currentTime.toDate().toInstant(),
                    ZoneId.of(currentTime.zone.id)
                ).withZoneSameLocal(timeZone.toZoneId())
                return timeToUse.toDateTime()
            }
        }

        // Offsets match, so the chosen instant is returned as it was.
        return lastReadingTime.toDateTime()
    }

    /**
     * Copies both fields, nulls included after clearLogbook, so LogbookCache matches this view
     * model.
     */
    private fun pushToCache(){
        LogbookCache.setAllNotes(allNotesList)
        LogbookCache.setLogbook(logbook)
    }

    /**
     * Creates one element per checked category, in the order food, fast insulin, slow insulin,
     * exercise, and logs one analytics event per category. If nothing is checked, the list is
     * empty. Each insertNoteElement call gets a type ordinal, a subtype ordinal and two
     * quantities.
     */
    private fun buildNoteElements(
        note: NotesEntity?,
        hasFood: Boolean,
        hasFastInsulin: Boolean,
        hasSlowInsulin: Boolean,
        hasExercise: Boolean,
        fastInsulinQuantity: Double,
        slowInsulinQuantity: Double,
        exerciseIntensity: ExerciseIntensity,
        exerciseTimeValue: Double,
        foodServingSize: Double,
        foodTypeSelected: MealType,
        isEditMode: Boolean
    ) : RealmList<NoteElementEntity> {
        val noteElements = RealmList<NoteElementEntity>()

        if (hasFood) {
            ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.Notes.NoteTypeFood.key)

            // When editing a note that already has food, the note's own carb unit wins over the
            // current setting, unless it is NONE. This keeps a stored amount in the slot that
            // matches its unit after the user changes the setting.
            if (isEditMode && note?.hasFood() == true) {
                val foodsCarbUnit = note.getFoodsCarbUnit().takeIf { it != CarbUnit.NONE } ?: settingsManager.getSettingsItem()
                // Servings go in the fourth argument and everything else in the third. For
                // example, 2.0 servings becomes (FOOD, meal, 0.0, 2.0).
                if (foodsCarbUnit == CarbUnit.SERVINGS) {
                    noteElements.add(NotesManager.insertNoteElement(NoteElementType.FOOD.ordinal, foodTypeSelected.ordinal, 0.0, foodServingSize))
                } else {
                    noteElements.add(NotesManager.insertNoteElement(NoteElementType.FOOD.ordinal, foodTypeSelected.ordinal, foodServingSize, 0.0))
                }
            } else if (settingsManager.getSettingsItem() == CarbUnit.GRAMS) {
                noteElements.add(NotesManager.insertNoteElement(NoteElementType.FOOD.ordinal, foodTypeSelected.ordinal, foodServingSize, 0.0))
            } else if (settingsManager.getSettingsItem() == CarbUnit.SERVINGS) {
                noteElements.add(NotesManager.insertNoteElement(NoteElementType.FOOD.ordinal, foodTypeSelected.ordinal, 0.0, foodServingSize))
            } else {
                noteElements.add(NotesManager.insertNoteElement(NoteElementType.FOOD.ordinal, foodTypeSelected.ordinal, foodServingSize, 0.0))
            }

        }

        if (hasFastInsulin) {
            ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.Notes.NoteTypeFastInsulin.key)
            // Insulin elements have no subtype, so 0 is passed, and the dose goes in the third
            // argument.
            noteElements.add(NotesManager.insertNoteElement(NoteElementType.FAST_INSULIN.ordinal, 0, fastInsulinQuantity, 0.0))
        }

        if (hasSlowInsulin) {
            ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.Notes.NoteTypeSlowInsulin.key)
            noteElements.add(NotesManager.insertNoteElement(NoteElementType.SLOW_INSULIN.ordinal, 0, slowInsulinQuantity, 0.0))
        }

        if (hasExercise) {
            ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.Notes.NoteTypeExercise.key)
            // Exercise stores the intensity ordinal as its subtype and the duration value in the
            // third argument.
            noteElements.add(NotesManager.insertNoteElement(NoteElementType.EXERCISE.ordinal, exerciseIntensity.ordinal, exerciseTimeValue, 0.0))
        }

        return noteElements
    }

    /**
     * Always inserts a fresh NotesEntity. After a primary key collision the insert is tried once
     * more; it returns null when any other exception is caught or that second insert fails.
     */
    private fun persistNoteEntity(
        note: NotesEntity?,
        lastReading: GlucoseReadingEntity?,
        isEditMode: Boolean,
        entryTime: DateTime,
        noteElements: RealmList<NoteElementEntity>,
        comment: String,
        sourcePage: String
    ): NotesEntity? {
        // Created outside the try block so that the retry after a key collision inserts this same
        // object, with its elements and fields already set.
        val newNote = NotesEntity()
        try {

            newNote.isDeleted = false
            newNote.noteElements = noteElements

            // A blank comment is stored as an empty string and logs no comment analytics event.
            if (comment.isNotBlank()) {
                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.Notes.NoteTypeComment.key)
                newNote.comment = comment
            }
            else { newNote.comment = "" }

            if (isEditMode) {

                // keep the reading and time of the edited note, then replace it
                if (note != null) {

                    note.glucoseReading?.let {
                        newNote.glucoseReading = note.glucoseReading
                    }

                    // update timestamps
                    newNote.timestampUTC = note.timestampLocal
                    newNote.timestampLocal = note.timestampLocal
                    newNote.timeZone = note.timeZone

                    // The edited note is marked deleted and removed, and its id is sent on the
                    // EventBus as a NOTE-table LVDataUploadEvent so listeners see the change.
                    note.isDeleted = true
                    NotesManager.deleteNote(note)
                    EventBus.getInstance().sendEvent(LVDataUploadEvent(note.id, RealmDatabaseSetup.RealmTableName.NOTE))
                }
            } else {
                // link the current reading when the note is created from the home page
                lastReading?.let {
                    if (sourcePage == "HomeFragment") {
                        newNote.glucoseReading = lastReading
                    }
                }

                // A new note takes entryTime for both timestamps and its zone id.
                newNote.timestampUTC = entryTime.millis
                newNote.timestampLocal = entryTime.millis
                newNote.timeZone = entryTime.zone.id
            }

            // The id returned by the insert is the one announced on the EventBus.
            val insertedNote = NotesManager.insertNote(newNote)
            EventBus.getInstance().sendEvent(LVDataUploadEvent(insertedNote.id, RealmDatabaseSetup.RealmTableName.NOTE))
            return insertedNote

        } catch (e: RealmPrimaryKeyConstraintException) {
            // Moves the note id sequence past the newest stored note, for example latest id 41
            // gives a next id of 42. If there is no stored note, the sequence is left unchanged
            // before the retry.
            val lastNote = NotesManager.getLatestNote()
            lastNote?.let { SequenceManager.setNextNoteId(it.id + 1) }
            try {
                val insertedNote = NotesManager.insertNote(newNote)
                EventBus.getInstance().sendEvent(LVDataUploadEvent(insertedNote.id, RealmDatabaseSetup.RealmTableName.NOTE))
                return insertedNote
            } catch (retryError: Exception) {
                retryError.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Builds the DateTime for hour:minute on logbookDate in the given zone. Joda rejects a wall
     * time that falls in a daylight-saving gap with an IllegalArgumentException subtype.
     */
    private fun buildDateTime(hour: Int, minute: Int, timezone: DateTimeZone): DateTime {
        try {
            return logbookDate.toDateTime(LocalTime(hour, minute), timezone)
        } catch (e: IllegalArgumentException) {
            // The fallback adds elapsed milliseconds to the start of the day in the JVM default
            // zone instead of the given one. For example, 14:30 gives (14*60+30)*60000 =
            // 52,200,000 ms.
            return logbookDate.toDateTimeAtStartOfDay().plusMillis((hour * 60 + minute) * 60000)
        }
    }

    /**
     * On an IO coroutine, rebuilds one day's entry list with time-change markers inserted wherever
     * neighbouring entries have different UTC offsets, then posts EntriesLoaded.
     */
    fun getTzChangesForLogbook(logbookDate: LocalDate, logBookEntries: List<LogbookEntry<TimeAware>>) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val adjustedEntriesList = mutableListOf<LogbookEntry<TimeAware>>()
                //Dates to fetch glucose updates
                var logBookStartTime = DateTime(logbookDate.toDate())
                var logBookEndTime = DateTime(logbookDate.toDate().addDays(1))
                // Retaining the fields at +12 and converting back moves the start earlier, and -12
                // moves the end later. With the default zone at +01:00, the window runs from 13:00
                // the day before to 13:00 the day after.
                val graphStartTime = logBookStartTime.withZoneRetainFields(
                    DateTimeZone.forOffsetHours(12)
                ).withZone(logBookStartTime.zone)
                val graphEndTime =logBookEndTime.withZoneRetainFields(
                        DateTimeZone.forOffsetHours(-12)
                    ).withZone(logBookEndTime.zone)
                val glucoseList = GlucoseReadingRepository.getInstance()
                    .getHistoricReadingsBetween(graphStartTime.toDate(), graphEndTime.toDate(), false)

                Log.d(TAG, "dataset:startTime->$logBookStartTime, startTime.zone.id->${logBookStartTime.zone.id}")
                Log.d(TAG, "dataset:endTime->$logBookEndTime, endTime.zone.id->${logBookEndTime.zone.id}")
                for (record in glucoseList) {
                    Log.d(TAG, "dataset:timeZones->${record.timeZone.id}")
                }

                // The graph builder gets the unwidened day bounds.
                GlucoseGraphBuilder.setGraphStartTime(logBookStartTime)
                GlucoseGraphBuilder.setGraphEndTime(logBookEndTime)

                // The query starts one day early so that readings before the day are present when
                // choosing the base state.
                val queryStartTime = logBookStartTime.plusDays(-1)
                Log.d(TAG, "dataset:startTime TZ updated->$queryStartTime")
                Log.d(TAG, "dataset:endTime TZ updated->$logBookEndTime")

                val glucoseReadings = GlucoseReadingRepository.getInstance()
                    .getCurrentReadingsBetween(
                        queryStartTime
                            .toDate(),
                        logBookEndTime
                            .toDate(),
                        true
                    )
                    .sortedBy { it.timestampUTC }


                // The day bounds and each reading's local timestamp are all relabelled as UTC with
                // the same fields, so the filter compares wall clock times whatever zone a reading
                // was taken in. The range includes both ends, so a reading at exactly the next
                // midnight is kept.
                val currentDate = DateTime(logbookDate.toDate()).withZoneRetainFields(
                    DateTimeZone.UTC)
                val nextDate = DateTime(logbookDate.toDate().addDays(1)).withZoneRetainFields(
                    DateTimeZone.UTC
                )
                val utcDateGlucose = glucoseReadings.filter { reading ->
                    DateTime(reading.timestampLocal).withZoneRetainFields(
                        DateTimeZone.UTC) in currentDate..nextDate
                }

                Log.d(TAG, "dataset:firstRecord?.timestampUTC->${utcDateGlucose.firstOrNull()?.timestampUTC}" +
                        ",firstRecord?.timestampLocal->${utcDateGlucose.firstOrNull()?.timestampLocal}" +
                        ", firstRecord?.lifeCount->${utcDateGlucose.firstOrNull()?.lifeCount}")
                Log.d(TAG, "dataset:lastRecord?.timestampUTC->${utcDateGlucose.lastOrNull()?.timestampUTC}" +
                        ",firstRecord?.timestampLocal->${utcDateGlucose.lastOrNull()?.timestampLocal}" +
                        ", lastRecord?.lifeCount->${utcDateGlucose.lastOrNull()?.lifeCount}")

                // Unlike the filter above, this compares each reading's true instant in UTC with
                // the relabelled midnight.
                val previousGlucose = glucoseReadings.filter { reading ->
                    val readingTimeInUTC = reading.zonedTimestamp.withZoneSameInstant(ZoneId.of("UTC")).toDateTime()
                    readingTimeInUTC.compareTo(currentDate) < 0
                }

                // The base reading is the last one before the day if any exists, otherwise none
                // when the day has no readings. Failing both, the repository is asked for a
                // reading before midnight minus the default zone's dstSavings: one hour earlier
                // for 3,600,000 ms, and unchanged when the zone has no DST.
                val lastGlucoseRecord: GlucoseRecord? = when {
                    previousGlucose.isNotEmpty() -> {
                        previousGlucose.last()
                    }
                    utcDateGlucose.isEmpty() -> {
                        null
                    }
                    else -> {
                        GlucoseReadingRepository.getInstance()
                            .getCurrentReadingBefore(
                                currentDate
                                    .toDate()
                                    .addCalendarField(Calendar.MILLISECOND,-TimeZone.getDefault().dstSavings)
                            )
                    }
                }

                // 0L when there is no reading, which makes any note time compare as later.
                val lastGlucoseRecordTime = lastGlucoseRecord?.let {
                    DateTime(lastGlucoseRecord.timestampUTC)
                        .withZoneRetainFields(DateTimeZone.UTC).millis
                } ?: 0L

                val lastGlucoseRecordUTCTime = DateTime(lastGlucoseRecordTime).withZone(DateTimeZone.UTC)
                Log.d(TAG, "previousScan->${lastGlucoseRecord?.lifeCount}, previousScanUTCTimestamp->$lastGlucoseRecordUTCTime")


                // Looks up the last note at the day's midnight, taken as wall clock time in the
                // TimeProvider zone.
                val lastNoteEntry = NotesManager.findLastNoteAt(
                    currentDate.withZoneRetainFields(DateTimeZone.forTimeZone(TimeProvider.getTimeZone()))
                )
                val lastNoteEntryTime = lastNoteEntry?.let {
                    lastNoteEntry.timestampLocal
                } ?: 0L

                val lastNoteUTCTime = DateTime(lastNoteEntryTime).withZone(DateTimeZone.UTC)
                Log.d(TAG, "previousNote->${lastNoteEntry?.id}, previousNoteUTCTimestamp->$lastNoteUTCTime")
                //check for time changes here
                var latestDTEntry: LogbookEntry<TimeAware>? = lastNoteEntry?.let {
                    LogbookEntry<TimeAware>(lastNoteEntry)
                }

                //If notes is not the latest, use latest glucose as base state to reset the time
                if ( lastGlucoseRecord != null && lastNoteEntryTime < lastGlucoseRecordTime) {
                    // The synthetic note has id -1 and carries the reading's timestamps and zone.
                    // The id keeps it out of the output, because entries with id -1 are skipped
                    // below.
                    latestDTEntry = LogbookEntry<TimeAware>(
                        NotesEntity(
                            -1,
                            DateTime(lastGlucoseRecord.timestampLocal)
                                .withZoneRetainFields(DateTimeZone.forTimeZone(lastGlucoseRecord.timeZone))
                                .withZone(DateTimeZone.UTC).millis,
                            lastGlucoseRecord.timestampLocal.time,
                            lastGlucoseRecord.timeZone.id,
                            lastGlucoseRecord.lifeCount.toString()
                        )
                    )
                }

                // Only NOTE entries are merged with the day's readings. The other kinds return
                // only through the fallback when no entries are produced.
                val filteredEntries = logBookEntries.filter {
                    it.type == LogbookEntry.EntryKind.NOTE }
                val chartModelMap = GlucoseGraphBuilder.mergeEntries(utcDateGlucose, filteredEntries).toSortedMap(naturalOrder())

                // Holds the previous entry; a marker is added before the current entry whenever
                // their offset difference in minutes is nonzero.
                var nextDT: NotesEntity? = null
                for ((_, timeEntry) in chartModelMap) {
                    val lastDTEntry = timeEntry.getNote() as NotesEntity

                    if (nextDT != null && DurationFormatter.getOffsetDifferenceMinutes(
                                nextDT.entryDateTime, lastDTEntry.entryDateTime) != 0) {
                        val dtChange = AdjustedNotesEntry(nextDT, lastDTEntry, context, false)
                        adjustedEntriesList.add(LogbookEntry(dtChange))
                    }

                    // Readings turned into notes with id -1 take part in offset comparisons but
                    // are never shown as entries.
                    if (lastDTEntry.id != -1 && timeEntry.getNote() is TimeAware) {
                        adjustedEntriesList.add(timeEntry as LogbookEntry<TimeAware>)
                    }
                    nextDT = lastDTEntry
                }

                // The first entry of the day is compared with the base state found before the day,
                // and a marker is placed before it when their offsets differ.
                if ( latestDTEntry != null && chartModelMap.size > 0) {
                    var lastChartModelTimeRecord = chartModelMap[chartModelMap.firstKey()]

                    if ( lastChartModelTimeRecord != null &&
                        DurationFormatter.getOffsetDifferenceMinutes(latestDTEntry.entryDateTime(),
                            lastChartModelTimeRecord.entryDateTime()) != 0)
                    {
                        val newTimeChange = AdjustedNotesEntry(latestDTEntry.getNote() as NotesEntity,
                            lastChartModelTimeRecord.getNote() as NotesEntity, context, false)

                        // Index 0 places this marker ahead of every entry of the day.
                        adjustedEntriesList.add(0, LogbookEntry(newTimeChange))
                    }
                }

                // If nothing was produced, the caller's entries are returned unchanged, with no
                // markers.
                if (adjustedEntriesList.isEmpty()) {
                    adjustedEntriesList.addAll(logBookEntries)
                }

                logbookUiLiveEvent.postValue(
                    LogbookUiEvent.EntriesLoaded(
                        adjustedEntriesList
                    )
                )
            }
        }
    }

    /**
     * Stores the inputs that computeEntryTime and buildDateTime read. It must run before either of
     * them.
     */
    fun setPromptTime(hour: Int, minute: Int, logDate: LocalDate) {
        this.hour = hour
        this.minute = minute
        this.logbookDate = logDate
        this.promptForTimeModel = DateTime.now()
    }

    /**
     * Computes the entry time synchronously on the calling thread, including the repository and
     * NotesManager lookups, then sends the time and this source page in a bundle.
     */
    fun openTimePrompt(hour: Int, minute: Int, logbookDate: LocalDate) {
        setPromptTime(hour, minute, logbookDate)

        val timeToUse = computeEntryTime()
        val bundle = bundleOf("com.freestylelibre3.app.de.extras.DATE_TIME" to timeToUse,
            "LogBookSourcePage" to "LogBookListFragment")
        logbookUiLiveEvent.value = LogbookUiEvent.OpenTimePrompt(bundle)
    }

    fun isMaskedMode(): Boolean {
        return MaskedModeManager.isMaskedModeEnabled()
    }

    /**
     * Passing false drops the fields but leaves LogbookCache holding the old values.
     */
    fun clearLogbook(publish: Boolean = true) {
        logbook = null
        allNotesList = null

        if (publish) {
            pushToCache()
        }
    }

    /**
     * A cached logbook with dates is reused as it is. Otherwise notes are loaded once, added to
     * the existing or a new Logbook, posted, and cached.
     */
    fun createLogbook() {
        if (logbook != null && !logbook?.dates()?.isEmpty()!!) {
            logbookUiLiveEvent.value = LogbookUiEvent.LogbookLoaded(
                logbook = this.logbook ?: Logbook()
            )
            return
        }

        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                if (allNotesList == null) {
                    allNotesList = NotesManager.getAllNotesMerged().sortedBy { it.entryDateTime }
                }

                logbook ?: run { logbook = Logbook() }
                allNotesList?.forEach {
                    logbook?.add(LogbookEntry(it))
                }


                logbookUiLiveEvent.postValue(
                    LogbookUiEvent.LogbookLoaded(
                        logbook = logbook ?: Logbook()
                    )
                )

                pushToCache()
            }
        }
    }

    /**
     * Builds elements, stores the note, clears the logbook so the next load includes the change,
     * then posts NoteSaved. notesEntity is null when storing failed.
     */
    fun createNoteEntityAndUpdateUI(
        currentNotesEntity: NotesEntity?,
        dateTime: DateTime,
        noteComment: String,
        sourcePage: String,
        currentGlucose: GlucoseReadingEntity?,
        isFoodNoteChecked: Boolean,
        isFastInsulinChecked: Boolean,
        isSlowInsulinChecked: Boolean,
        isExerciseChecked: Boolean,
        fastInsulinValue: Double,
        slowInsulinValue: Double,
        exerciseIntensity: ExerciseIntensity,
        exerciseTimeValue: Double,
        foodServingSize: Double,
        foodTypeSelected: MealType,
        isEditMode: Boolean
    ) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val noteElements = buildNoteElements(currentNotesEntity, isFoodNoteChecked, isFastInsulinChecked, isSlowInsulinChecked, isExerciseChecked, fastInsulinValue, slowInsulinValue, exerciseIntensity, exerciseTimeValue, foodServingSize, foodTypeSelected, isEditMode)
                val newNote = persistNoteEntity(currentNotesEntity, currentGlucose, isEditMode, dateTime, noteElements, noteComment, sourcePage)

                clearLogbook()

                logbookUiLiveEvent.postValue(
                    LogbookUiEvent.NoteSaved(
                        notesEntity = newNote
                    )
                )
            }
        }

    }

    /**
     * Marks the note deleted, removes it and clears the cached logbook before posting Cleared.
     */
    fun deleteNoteEntity(notesEntity: NotesEntity?) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                notesEntity?.isDeleted = true
                NotesManager.deleteNote(notesEntity!!)

                clearLogbook()

                logbookUiLiveEvent.postValue(
                    LogbookUiEvent.Cleared
                )
            }
        }
    }

    /**
     * A cached logbook with dates is sent whole, not only the given day. Otherwise a fresh
     * Logbook, which is not stored in the field, is filled with notes in a widened window around
     * date.
     */
    fun getActualNotes(date: Date) {

        if (logbook != null && !logbook?.dates()?.isEmpty()!!) {
            showActualNotesEvent.value = ActualNotesEvent.ActualNotesLoaded(
                logbook = this.logbook
            )
            return
        }

        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val logbook = Logbook()

                val cal = Calendar.getInstance()
                cal.time = date

                cal.add(Calendar.DAY_OF_MONTH, 1)
                val tomorrowAtNow = cal.time

                // Relabelling at +12 and -12 widens the day so that notes from any zone within
                // twelve hours of UTC are included. For example, date 00:00 labelled +12 becomes
                // 12:00 UTC the day before.
                val utcStartDay = DateTime(
                    date)
                    .withZoneRetainFields(DateTimeZone.forOffsetHours(12))
                    .toDate()

                val utcEndDay = DateTime(
                    tomorrowAtNow)
                    .withZoneRetainFields(DateTimeZone.forOffsetHours(-12))
                    .toDate()

                val noteList = NotesManager.getNotesBetween(
                    utcStartDay, utcEndDay
                )

                for (dateTimeEntry in noteList) {
                    logbook.add(LogbookEntry(dateTimeEntry))
                }

                showActualNotesEvent.postValue(
                    ActualNotesEvent.ActualNotesLoaded(
                        logbook = logbook
                    )
                )
            }
        }
    }

    /**
     * Keeps logbook dates from 89 days before now up to now inclusive, which is 90 calendar days,
     * and sends minDate with them. The cached logbook is used when it has dates; otherwise notes
     * are loaded on IO and cached.
     */
    fun getCalendarPickerDates(now: DateTime?) {
        val minDate = now?.minusDays(89)?.toLocalDate()
        val maxDate = now?.toLocalDate()

        val filteredEntryDates = arrayListOf<LocalDate>()

        if (logbook != null && !logbook?.dates()?.isEmpty()!!) {
            logbook?.dates()!!.forEach {
                if (!it.isBefore(minDate) && !it.isAfter(maxDate)) {
                    filteredEntryDates.add(it)
                }
            }

            logbookUiLiveEvent.value = LogbookUiEvent.CalendarDatesLoaded(
                filteredEntryDates = filteredEntryDates,
                minDate = minDate
            )

            return
        }

        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                if (allNotesList == null) {
                    allNotesList = NotesManager.getAllNotesMerged().sortedBy { it.entryDateTime }
                }

                logbook ?: run { logbook = Logbook() }
                if (allNotesList != null && logbook != null) {
                    allNotesList?.forEach {
                        logbook?.add(LogbookEntry(it))
                    }
                }

                if (logbook != null) {
                    if (logbook?.dates()?.size!! > 0) {
                        for (value in logbook?.dates()!!) {
                            if (!value.isBefore(minDate) && !value.isAfter(maxDate)) {
                                filteredEntryDates.add(value)
                            }
                        }
                    }
                }

                logbookUiLiveEvent.postValue(
                    LogbookUiEvent.CalendarDatesLoaded(
                        filteredEntryDates = filteredEntryDates,
                        minDate = minDate
                    )
                )

                pushToCache()
            }
        }
    }

    /**
     * Exposes the stream that getActualNotes posts to.
     */
    fun observeActualNotes(): LiveData<ActualNotesEvent> = showActualNotesEvent
    /**
     * Returns a new empty Logbook when none is loaded, without storing it.
     */
    fun getLogbookOrEmpty(): Logbook = logbook ?: Logbook()

    fun observeLogbookUiEvents(): LiveData<LogbookUiEvent> {
        return logbookUiLiveEvent
    }

}
