/*
 * A Realm-stored note with a UTC and local timestamp, a zone ID, an optional comment, an optional
 * glucose reading and a list of note elements. Nearly every query scans the elements for the first
 * one whose noteType equals an EntryType raw value, then reads its subType, noteValue or
 * servingSize. The tag and dose properties work the same way, so what they return depends on the
 * elements present at the time of the call. noteTypeForIndex and noteTotalEntries count the same
 * five kinds, so together they give a list-like view of the note's entries.
 */
package com.renlalio.trident.app.entities

import androidx.annotation.Keep
import com.renlalio.trident.app.database.ext.RuntimeMarker
import com.renlalio.trident.app.util.TimedEntry
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import app.insulin.model.EntryType
import app.insulin.model.ExerciseIntensity
import app.insulin.model.MealType
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import app.units.CarbUnit
import java.io.Serializable

@RuntimeMarker
@Keep
open class NotesEntity(
    @PrimaryKey
    var id: Int = 1,
    var timestampUTC: Long = 0L,
    var timestampLocal: Long = 0L,
    var timeZone: String = "UTC",
    var comment: String? = null,
    var glucoseReading: GlucoseReadingEntity? = null,
    var noteElements: RealmList<NoteElementEntity> = RealmList(),
    var isDeleted: Boolean = false
) : RealmObject(), TimedEntry, Serializable {

    /**
     * timestampUTC is read as epoch millis and shown in the stored zone; Joda's forID throws
     * IllegalArgumentException for an unknown zone ID.
     */
    override fun getEntryDateTime(): DateTime =
        DateTime(timestampUTC).withZone(DateTimeZone.forID(timeZone))

    /**
     * This returns the local timestamp; notes built from a glucose reading set it equal to the UTC
     * one.
     */
    override fun getEntryTimeInMillis(): Long =
        timestampLocal

    /**
     * A new plain list is copied from the Realm list on every read.
     */
    private val noteElementsList: List<NoteElementEntity>
        get() = noteElements.toList()

    /**
     * This appends without clearing, so calling it twice duplicates elements; first-match lookups
     * then see the earlier copy. Call deleteNoteElements first to replace the elements.
     */
    fun updateNoteElements(elements: List<NoteElementEntity>) {
        this.noteElements.addAll(elements)
    }

    fun setNoteElement(element: NoteElementEntity) {
        noteElements.add(element)
    }

    fun deleteNoteElements() {
        noteElements.clear()
    }

    open fun hasFood() = (foodType() != null)

    fun foodType(): MealType? {
        val foodNoteElement = noteElementsList.firstOrNull {
            it.noteType == EntryType.FOOD.rawValue
        } ?: return null
        return MealType.fromRawValue(foodNoteElement.subType)
    }

    fun exerciseIntensity(): ExerciseIntensity? {
        val exerciseNoteElement = noteElementsList.firstOrNull {
            it.noteType == EntryType.EXERCISE.rawValue
        } ?: return null
        // Example: subType 2 gives MEDIUM, and an unknown value such as 7 gives NONE, so any
        // exercise element makes hasExercise true.
        return when (exerciseNoteElement.subType) {
            0 -> ExerciseIntensity.NONE
            1 -> ExerciseIntensity.LOW
            2 -> ExerciseIntensity.MEDIUM
            3 -> ExerciseIntensity.HIGH
            else -> ExerciseIntensity.NONE
        }
    }
    /**
     * Indices run over the present kinds in a fixed order; with food and a comment, 0 gives FOOD
     * and 1 gives COMMENT. An index at or above noteTotalEntries() throws
     * IndexOutOfBoundsException.
     */
    fun noteTypeForIndex(index: Int): EntryType {
        var typeCorrespondingToCellCount = ArrayList<EntryType>()
        if (foodTag)
            typeCorrespondingToCellCount.add(EntryType.FOOD)
        if (fastInsulinTag)
            typeCorrespondingToCellCount.add(EntryType.FAST_INSULIN)
        if (slowInsulinTag)
            typeCorrespondingToCellCount.add(EntryType.SLOW_INSULIN)
        if (exerciseTag)
            typeCorrespondingToCellCount.add(EntryType.EXERCISE)
        if (hasComment())
            typeCorrespondingToCellCount.add(EntryType.COMMENT)
        return typeCorrespondingToCellCount[index]
    }

    fun getFoodsCarbUnit(): CarbUnit {
        if (hasFood()) {
            val foodNoteElement = noteElements.firstOrNull {
                it.noteType == EntryType.FOOD.rawValue
            }

            // Examples: servingSize 0 and noteValue 0 give NONE, servingSize 0 with noteValue 30
            // gives GRAMS, and servingSize 2 gives SERVINGS.
            if (foodNoteElement != null && foodNoteElement.servingSize == 0.0 && foodNoteElement.noteValue == 0.0) {
                return CarbUnit.NONE
            }

            if (foodNoteElement != null && foodNoteElement.servingSize == 0.0) {
                return CarbUnit.GRAMS
            }
            return CarbUnit.SERVINGS
        } else {
            return CarbUnit.NONE
        }
    }


    // Readings with episode start flag 0 or 8 do not count as alarms.
    fun isAlarmNotesEntity(): Boolean {
        // This is true only when a reading exists and its flag is neither 0 nor 8; flag 1 gives
        // true, and a missing reading gives false.
        return !(glucoseReading == null ||
                (glucoseReading != null && glucoseReading?.episodeStartFlag == 0) ||
                (glucoseReading != null && glucoseReading?.episodeStartFlag == 8))
    }

    override fun toString(): String {
        return "NotesEntity(id=$id, timestampUTC=$timestampUTC, timestampLocal=$timestampLocal, timeZone=$timeZone, comment=$comment, glucoseReading=$glucoseReading, noteElements=$noteElements, isDeleted=$isDeleted)"
    }

    /**
     * Both timestamps take the reading's UTC time, so the local timestamp carries no zone offset;
     * id keeps its default of 1.
     */
    constructor(glucoseReading: GlucoseReadingEntity) : this() {
        this.timeZone = glucoseReading.timeZone
        timestampLocal = glucoseReading.timestampUTC.time
        timestampUTC = glucoseReading.timestampUTC.time
        this.glucoseReading = glucoseReading
    }

    open fun hasExercise() = (exerciseIntensity() != null)

    open fun hasRapidInsulin() = (fastInsulinDose != null)

    open fun hasSlowInsulin() = (slowInsulinDose != null)

    /**
     * Whitespace counts here: a comment of "  " gives true, while hasComments gives false for it.
     */
    fun hasComment() = comment?.length?.let { it > 0 } ?: false

    /**
     * This total matches the size of the list built in noteTypeForIndex, so valid indices run from
     * 0 to this count minus one.
     */
    private fun noteTotalEntries(): Int {
        var count = if (foodTag) {
            1
        } else {
            0
        }
        count += if (exerciseTag) 1 else 0
        count += if (slowInsulinTag) 1 else 0
        count += if (fastInsulinTag) 1 else 0
        count += if (hasComment()) 1 else 0
        return count
    }

    open fun hasComments() = !this.comment.isNullOrBlank()


    // Setters only store the value; getters derive it from the note elements.
    var fastInsulinTag: Boolean = false
        get() = noteElementsList.any { it.noteType == EntryType.FAST_INSULIN.rawValue }
        set(value) {
            field = value
        }

    /**
     * The dose is the noteValue of the first FAST_INSULIN element, or null when there is none;
     * hasRapidInsulin depends on that null.
     */
    var fastInsulinDose: Double? = null
        get() = noteElementsList.firstOrNull { it.noteType == EntryType.FAST_INSULIN.rawValue }?.noteValue
        set(value) {
            field = value
        }

    var slowInsulinTag: Boolean = false
        get() = noteElementsList.any { it.noteType == EntryType.SLOW_INSULIN.rawValue }
        set(value) {
            field = value
        }

    var slowInsulinDose: Double? = null
        get() = noteElementsList.firstOrNull { it.noteType == EntryType.SLOW_INSULIN.rawValue }?.noteValue
        set(value) {
            field = value
        }

    var foodTag: Boolean = false
        get() = noteElementsList.any { it.noteType == EntryType.FOOD.rawValue }
        set(value) {
            field = value
        }

    /**
     * A missing food element gives 0.0 rather than null.
     */
    var foodGramsCarbs: Double? = null
        get() = noteElementsList.firstOrNull { it.noteType == EntryType.FOOD.rawValue }?.noteValue
            ?: 0.0
        set(value) {
            field = value
        }

    var foodServingSize: Double? = null
        get() = noteElementsList.firstOrNull { it.noteType == EntryType.FOOD.rawValue }?.servingSize
            ?: 0.0
        set(value) {
            field = value
        }

    var exerciseTag: Boolean = false
        get() = noteElementsList.any { it.noteType == EntryType.EXERCISE.rawValue }
        set(value) {
            field = value
        }

    /**
     * noteValue is truncated toward zero, so 45.9 becomes 45 minutes.
     */
    var exerciseDurationInMinutes: Int = 0
        get() {
            val x = noteElementsList.firstOrNull { it.noteType == EntryType.EXERCISE.rawValue }
                ?: return 0
            return x.noteValue.toInt()
        }
        set(value) {
            field = value
        }
}
