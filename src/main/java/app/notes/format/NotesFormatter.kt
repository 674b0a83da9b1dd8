/*
 * Builds one text summary of a notes entry by collecting parts in a fixed order: food, rapid
 * insulin, long-acting insulin, exercise, the free comment and, for alarm entries, the alarm kind.
 * Each part is added only when the entry reports that data. Insulin lines go through
 * InsulinFormat, and carbohydrates use the unit chosen in UnitSettings. Alarm entries also write
 * their glucose reading into the GlucoseBannerViewModel scoped to the given fragment, so that view
 * model's state changes as a side effect.
 */
package app.notes.format

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.renlalio.trident.app.entities.NotesEntity
import app.glucose3.GlucoseStatus
import app.insulin.model.ExerciseIntensity
import app.insulin.model.MealType
import com.renlalio.trident.app.ui.home.viewmodel.GlucoseBannerViewModel
import com.renlalio.trident.app.ui.settings.data.UnitSettings
import com.renlalio.trident.app.util.DurationFormatter
import com.freestylelibre3.app.de.R
import org.apache.commons.lang3.StringUtils
import org.joda.time.Duration

/**
 * Formatter for textual notes representation.
 */
object NotesFormatter {
    /**
     * Returns only the insulin type label when the dose is zero or negative. Otherwise it fills
     * the type and the formatted units into the type-and-dose pattern, so 4.5 becomes the label
     * plus "4.5" units.
     */
    private fun formatInsulinLine(context: Context, insulinTypeLabelId: Int, insulin: Double): String {
        var result = context.getString(insulinTypeLabelId)
        if (!(insulin <= 0.0)) {
            result = context.getString(R.string.logbookDetailInsulinFormatTypeAndDose,
                result,
                InsulinFormat.formatUnits(context, insulin)
            )
        }
        return result
    }

    /**
     * Joins the collected parts with the text of the notesTitle resource placed between them. With
     * no parts it returns an empty string.
     */
    fun formatNotes(fragment: Fragment, context: Context, notesEntity: NotesEntity, notesTitle : Int): String {
        val noteParts: MutableList<String> = ArrayList()

        if (notesEntity.hasFood()) {
            val carbsDetails = StringBuilder()
            carbsDetails.append(
                if (notesEntity.foodType() == MealType.NONE) {
                    context.getString(R.string.food)
                } else {
                    FoodTypeLabels.getFoodTypeLabel(
                        context,
                        notesEntity.foodType()!!
                    )
                }
            )

            // The carbohydrate amount and unit are appended to the label only when grams are
            // recorded, so food with no amount still gives a label-only part.
            if (notesEntity.foodGramsCarbs != null) {
                carbsDetails.append(
                    context.getString(
                        R.string.logbookDetailCarbFormatDoseAndUnit,
                        CarbohydrateUnitFormatter.formatAmount(
                            UnitSettings.settingsItem,
                            notesEntity.foodGramsCarbs
                        ),
                        context.getString(CarbohydrateUnitFormatter.getUnitResId(UnitSettings.settingsItem))
                    )
                )
            }
            noteParts.add(carbsDetails.toString())
        }
        // The `!!` on each dose relies on the has-check guaranteeing a non-null value.
        if (notesEntity.hasRapidInsulin()) {
            val insulinDosageLine =
                formatInsulinLine(context, R.string.rapidActingInsulin, notesEntity.fastInsulinDose!!)
            noteParts.add(insulinDosageLine)
        }
        if (notesEntity.hasSlowInsulin()) {
            val insulinDosageLine =
                formatInsulinLine(context, R.string.longActingInsulin, notesEntity.slowInsulinDose!!)
            noteParts.add(insulinDosageLine)
        }
        if (notesEntity.hasExercise()) {
            val exerciseDetails = StringBuilder()
            // Without an intensity, a generic exercise label is used and the duration is left out,
            // even when minutes were recorded.
            val hasExerciseIntensity = notesEntity.exerciseIntensity() != ExerciseIntensity.NONE

            exerciseDetails.append(
                if (hasExerciseIntensity) {
                    context.getString(
                        R.string.logbookDetailExerciseFormatType,
                        context.getString(notesEntity.exerciseIntensity()!!.stringResId)
                    )
                } else {
                    context.getString(R.string.logbookDetailExerciseType)
                }
            )
            if (hasExerciseIntensity && notesEntity.exerciseDurationInMinutes > 0) {
                // Minutes are converted to a Joda Duration so DurationFormatter can render hours
                // and minutes.
                val duration = Duration.standardMinutes(notesEntity.exerciseDurationInMinutes.toLong())
                exerciseDetails.append(
                    context.getString(
                        R.string.logbookDetailExerciseFormatDuration,
                        DurationFormatter.formatDurationHoursMinutes(context, duration)
                    )
                )
            }
            noteParts.add(exerciseDetails.toString())
        }

        if (notesEntity.hasComments()) {
            noteParts.add(notesEntity.comment!!)
        }

        if (notesEntity.isAlarmNotesEntity()) {
            // ViewModelProvider(fragment) returns the fragment's existing instance if there is
            // one, so the reading set here is what that shared banner view model then holds.
            val glucoseBannerViewModel =
                ViewModelProvider(fragment).get(GlucoseBannerViewModel::class.java)
            glucoseBannerViewModel.setGlucoseReading(notesEntity.glucoseReading)
            // Only the low, below-range and high classifications add alarm text. Any other status
            // adds nothing.
            when (glucoseBannerViewModel.glucoseLevelClassification) {
                GlucoseStatus.GLUCOSE_LOW-> noteParts.add(context.getString(R.string.alarm_low_glucose))
                GlucoseStatus.GLUCOSE_BELOW_RANGE -> noteParts.add(
                    context.getString(
                        R.string.alarm_serious_low_glucose
                    )
                )
                GlucoseStatus.GLUCOSE_HIGH -> noteParts.add(context.getString(R.string.alarm_high_glucose))
                else -> {}
            }
        }

        return StringUtils.join(noteParts, context.getString(notesTitle))
    }
}
