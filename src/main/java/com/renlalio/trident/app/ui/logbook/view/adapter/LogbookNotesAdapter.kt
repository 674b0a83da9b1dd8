/*
 * Shows logbook notes in a RecyclerView, one item per NotesEntity: the entry time, a stacked row
 * for each note element (food, rapid or long insulin, exercise), an optional comment and, for
 * alarm entries, a final alarm row labelled serious low, low or high. onCreateViewHolder inflates
 * the item layout; onBindViewHolder fills it, clearing the element container first because holders
 * are reused, then calls bindNoteElement once per element before appending the alarm row. Tapping
 * the time view passes the entity to the optional listener. The fields notesEntity and _view hold
 * only the most recently bound entity and most recently created binding, shared by all holders.
 */
package com.renlalio.trident.app.ui.logbook.view.adapter

import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.entities.NoteElementEntity
import com.renlalio.trident.app.entities.NotesEntity
import app.glucose3.AlarmType
import app.glucose3.GlucoseStatus
import app.insulin.model.EntryType
import app.insulin.model.ExerciseIntensity
import app.insulin.model.MealType
import app.notes.format.FoodTypeLabels
import app.notes.format.InsulinFormat
import app.ui.binding.LogbookDetailItemBinding
import app.ui.binding.NoteTypeRowBinding
import com.renlalio.trident.app.ui.home.viewmodel.GlucoseBannerViewModel
import com.renlalio.trident.app.util.NotificationUtils
import com.freestylelibre3.app.de.R

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * A null notesGroup yields an empty list, and a null listener makes the time-view taps do nothing.
 */
class LogbookNotesAdapter
(private val context: Fragment,
 private val notesGroup: List<NotesEntity>?,
 private val logbookListEditListener: LogbookListEditListener?)
    : RecyclerView.Adapter<LogbookNotesAdapter.NoteViewHolder> () {

    // Receives the NotesEntity whose time view was tapped.
    interface LogbookListEditListener {
        fun onNoteClick(note: NotesEntity)
    }

    // Overwritten on every bind, so it refers to the last bound item and not to any particular
    // holder.
    private var notesEntity: NotesEntity? = null
    private var dateTime: DateTime? = null
    // Replaced on every onCreateViewHolder call; reading binding before the first call throws
    // because of the non-null assertion.
    private var _view: LogbookDetailItemBinding? = null
    private val binding get() = _view!!

    // encapsulation of viewholder
    class NoteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        private val logbookListLayout: ConstraintLayout = itemView.findViewById(R.id.logbook_detail_layout)
        /**
         * Views are looked up once per holder and reused on each rebind.
         */
        val btnLogCreatedTime: TextView = itemView.findViewById(R.id.btnLogCreatedTime)
        val layoutNoteDescription: LinearLayout = itemView.findViewById(R.id.layoutNoteDescription)
        val txtNotesComments: TextView = itemView.findViewById(R.id.txtNotesComments)
    }

    // Inflates one row, sets its text and icon from the element's noteType, and appends it to
    // insertionPoint; a noteType matching none of the branches still appends the row with the
    // layout's default text.
    private fun bindNoteElement(noteElements: NoteElementEntity, insertionPoint: LinearLayout) {
        val inflater = LayoutInflater.from(insertionPoint.context)
        val rowBinding = NoteTypeRowBinding.inflate(inflater, insertionPoint, false)

        val noteDescriptionText = rowBinding.txtNoteDescription

        if (noteElements.noteType == EntryType.FOOD.rawValue) {
            // subType 0 to 4 selects a meal label; any other value leaves the label empty.
            val noteDataPlaceholder = when (noteElements.subType) {
                0 -> FoodTypeLabels.getFoodTypeLabel(context.requireContext(), MealType.NONE)
                1 -> FoodTypeLabels.getFoodTypeLabel(context.requireContext(), MealType.BREAKFAST)
                2 -> FoodTypeLabels.getFoodTypeLabel(context.requireContext(), MealType.LUNCH)
                3 -> FoodTypeLabels.getFoodTypeLabel(context.requireContext(), MealType.DINNER)
                4 -> FoodTypeLabels.getFoodTypeLabel(context.requireContext(), MealType.SNACK)
                else -> ""
            }

            // Grams win over servings: noteValue 45.7 shows as the label followed by "(45" and the
            // grams symbol, since toInt truncates, while servingSize 1.5 keeps its decimal form
            // "1.5".
            if (noteElements.noteValue != 0.0) {
                noteDescriptionText.text = "${noteDataPlaceholder} (${noteElements.noteValue.toInt()} ${context.getString(R.string.gramsSymbol)})"
            } else if (noteElements.servingSize != 0.0) {
                noteDescriptionText.text = "${noteDataPlaceholder} (${noteElements.servingSize} ${context.getString(R.string.servingsSymbol)})"
            } else {
                noteDescriptionText.text = noteDataPlaceholder
            }

            // set ic food
            noteDescriptionText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_food_small, 0, 0, 0)
        }

        // A zero noteValue shows only the label; otherwise the amount is formatted by
        // InsulinFormat.formatUnits.
        if (noteElements.noteType == EntryType.FAST_INSULIN.rawValue) {
            if (noteElements.noteValue != 0.0) {
                val value = InsulinFormat.formatUnits(context.requireContext(), noteElements.noteValue)
                noteDescriptionText.text = "${context.getString(R.string.rapidActingInsulin)} ($value)"
            } else {
                noteDescriptionText.text = context.getString(R.string.rapidActingInsulin)
            }

            // set ic insulin
            noteDescriptionText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_insulin, 0, 0, 0)
        }

        // Same layout as rapid-acting insulin, with the long-acting label.
        if (noteElements.noteType == EntryType.SLOW_INSULIN.rawValue) {
            if (noteElements.noteValue != 0.0) {
                val value = InsulinFormat.formatUnits(context.requireContext(), noteElements.noteValue)
                noteDescriptionText.text = "${context.getString(R.string.longActingInsulin)} ($value)"
            } else {
                noteDescriptionText.text = context.getString(R.string.longActingInsulin)
            }

            // set ic insulin
            noteDescriptionText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_insulin, 0, 0, 0)
        }

        if (noteElements.noteType == EntryType.EXERCISE.rawValue) {
            // noteValue holds minutes; 135 gives hours 2 and minutes 15.
            val hours = (noteElements.noteValue / 60).toInt()
            val minutes = (noteElements.noteValue % 60).toInt()
            val exerciseIntensity = noteElements.subType
            val stringBuilder = StringBuilder("${context.getString(R.string.exercise)} ")

            // subType 1 to 3 appends the intensity label; other values append nothing, leaving the
            // exercise label with a trailing space.
            when (exerciseIntensity) {
                1 -> stringBuilder.append(context.getString(ExerciseIntensity.LOW.stringResId))
                2 -> stringBuilder.append(context.getString(ExerciseIntensity.MEDIUM.stringResId))
                3 -> stringBuilder.append(context.getString(ExerciseIntensity.HIGH.stringResId))
            }

            // The plural pattern is chosen by the count and then formatted with that same count.
            val hourText = String.format(
                context.resources.getQuantityText(R.plurals.hours, hours).toString(),
                hours)
            val minuteText = String.format(
                context.resources.getQuantityText(R.plurals.minutes, minutes).toString(),
                minutes)

            // Traced: 135 shows both parts inside parentheses, 45 shows only minutes, 120 shows
            // only hours, and 0 shows the bare label.
            if (minutes > 0) {
                val timePartString = StringBuilder()
                if (hours > 0) {
                    timePartString.append(stringBuilder).append(" (").append(hourText).append(" ")
                } else {
                    timePartString.append(stringBuilder).append(" (")
                }
                timePartString.append(minuteText).append(")")
                noteDescriptionText.text = timePartString.toString()
            } else if (minutes <= 0 && hours > 0) {
                noteDescriptionText.text = "$stringBuilder ($hourText)"
            } else {
                noteDescriptionText.text = stringBuilder
            }

            noteDescriptionText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_exercise_small, 0, 0, 0)
        }
        // Rows are added in the order of the element list, so display order follows the data.
        insertionPoint.addView(rowBinding.root)
        insertionPoint.invalidate()
    }

    override fun getItemCount(): Int {
        // A null list reports zero items, so onBindViewHolder is not reached.
        return notesGroup?.size ?: 0
    }

    override fun onBindViewHolder(holder: NoteViewHolder, position: Int) {
        if (notesGroup == null) return
        // Later steps read the shared field with non-null assertions, so a null entry at this
        // position ends the bind early.
        notesEntity = notesGroup[position]
        if (notesEntity == null) return

        val btnLogCreatedTime = holder.btnLogCreatedTime
        // Shows only the time of day, taken from the entry's own date-time in milliseconds.
        btnLogCreatedTime.text = DateUtils.formatDateTime(
            context.requireContext(),
            notesGroup[position].getEntryDateTime().millis,
            DateUtils.FORMAT_SHOW_TIME
        )
        // The comment is set again below only when hasComment is true, and hidden otherwise.
        holder.txtNotesComments.text = notesGroup[position].comment

        // datestamp
        dateTime = DateTime(notesEntity!!.timestampUTC)
        // set timezone
        dateTime = dateTime?.withZone(DateTimeZone.forID(notesEntity!!.timeZone))

        when {
            // Alarm entries are tappable only when they carry at least one note element; other
            // entries are always tappable.
            notesEntity?.isAlarmNotesEntity()!! -> {
                if (notesEntity?.isAlarmNotesEntity()!! && notesEntity?.noteElements != null && notesEntity?.noteElements?.size != 0) {
                    // set click listener for note -- alarm entry handler
                    btnLogCreatedTime.setOnClickListener { logbookListEditListener?.onNoteClick(notesGroup[position]) }
                } else {
                    // The listener is cleared explicitly because a recycled holder would otherwise
                    // keep the previous item's tap handler.
                    btnLogCreatedTime.setOnClickListener(null)
                }
            }
            else -> {
                // set click listener for note
                btnLogCreatedTime.setOnClickListener { logbookListEditListener?.onNoteClick(notesGroup[position]) }
            }
        }

        // clear notes layout
        holder.layoutNoteDescription.removeAllViews()

        // handle populated types for note elements
        notesEntity!!.noteElements!!.forEach { insulinEntity ->
            bindNoteElement(insulinEntity, holder.layoutNoteDescription)
        }

        // handle comments
        if (notesEntity!!.hasComment()) {
            // Visibility is set in both branches so a reused holder does not keep the previous
            // item's state.
            holder.txtNotesComments.visibility = View.VISIBLE
            holder.txtNotesComments.text = notesEntity?.comment
            // set ic note
            holder.txtNotesComments.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_note_small, 0, 0, 0)
        } else {
            holder.txtNotesComments.visibility = View.GONE
        }

        // add the alarm entry row
        if (notesEntity?.isAlarmNotesEntity()!!) {
            // The alarm row is built like an element row but labelled from glucose data and alarm
            // limits.
            val inflater = LayoutInflater.from(holder.layoutNoteDescription.context)
            val rowBinding = NoteTypeRowBinding.inflate(inflater, holder.layoutNoteDescription, false)

            val noteDescriptionText = rowBinding.txtNoteDescription

            // The view model is scoped to the fragment, so every alarm row sets its reading on the
            // same instance and reads the classification right after.
            val glucoseBannerViewModel = ViewModelProvider(context).get(GlucoseBannerViewModel::class.java)
            glucoseBannerViewModel.setGlucoseReading(notesEntity?.glucoseReading)

            // Limits stay 0 when their alarm configuration is missing.
            var fixedLowAlarmLimit = 0.0
            var highGlucoseAlarmLimit = 0
            if (AppConfig.retrieveAlarmConfigForType(AlarmType.highGlucose.configKey) != null) {
                // The configured threshold is truncated, so 180.9 becomes 180.
                highGlucoseAlarmLimit = AppConfig.retrieveAlarmConfigForType(AlarmType.highGlucose.configKey)!!.threshold!!.toInt()
            }
            var lowGlucoseAlarmLimit = 0
            if (AppConfig.retrieveAlarmConfigForType(AlarmType.lowGlucose.configKey) != null) {
                lowGlucoseAlarmLimit = AppConfig.retrieveAlarmConfigForType(AlarmType.lowGlucose.configKey)!!.threshold!!.toInt()
            }
            // The fixed-low threshold is read only when that alarm is enabled and keeps its
            // fractional part.
            if (NotificationUtils.isFixedLowEnabled()) {
                fixedLowAlarmLimit = AppConfig.retrieveAlarmConfigForType(AlarmType.fixedLowGlucose.configKey)!!.threshold!!
            }

            when {
                // Checks run in order, so serious low beats low and low beats high; a null reading
                // falls back to the limit itself, making the comparison false, e.g. limit 54.0
                // with reading 50 shows serious low.
                NotificationUtils.isFixedLowEnabled() && (notesEntity?.glucoseReading?.currentGlucose ?: fixedLowAlarmLimit) < fixedLowAlarmLimit -> {
                    // show fixed low entry
                    noteDescriptionText.text = context.getString(R.string.alarm_serious_low_glucose)
                }
                // Low applies when the classification is low or borderline low, or the reading is
                // under the low limit; with the default limit 0, only the classification decides
                // for non-negative readings.
                glucoseBannerViewModel.getGlucoseLevelClassification() == GlucoseStatus.GLUCOSE_LOW ||
                        glucoseBannerViewModel.getGlucoseLevelClassification() == GlucoseStatus.GLUCOSE_BORDERLINE_LOW ||
                        (notesEntity?.glucoseReading != null && notesEntity?.glucoseReading?.currentGlucose!! < lowGlucoseAlarmLimit) -> {
                    // show low entry
                    noteDescriptionText.text = context.getString(R.string.alarm_low_glucose)
                }
                // High applies when the classification is high or borderline high, or the reading
                // exceeds the high limit.
                glucoseBannerViewModel.getGlucoseLevelClassification() == GlucoseStatus.GLUCOSE_HIGH ||
                        glucoseBannerViewModel.getGlucoseLevelClassification() == GlucoseStatus.GLUCOSE_BORDERLINE_HIGH ||
                        (notesEntity?.glucoseReading != null && notesEntity?.glucoseReading?.currentGlucose!! > highGlucoseAlarmLimit) -> {
                    // show high entry
                    noteDescriptionText.text = context.getString(R.string.alarm_high_glucose)
                }
                else -> {
                    // Cleared so a reused row never shows a stale label.
                    noteDescriptionText.text = ""
                }
            }

            // set ic entry
            noteDescriptionText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_alarms, 0, 0, 0)
            // Appended after the element rows, so the alarm row always comes last.
            holder.layoutNoteDescription.addView(rowBinding.root)
            holder.layoutNoteDescription.invalidate()
            // For an alarm entry with an empty element list, all compound drawables are removed
            // from the time view.
            if (notesEntity!!.noteElements != null && notesEntity!!.noteElements!!.size == 0) {
                holder.btnLogCreatedTime.setCompoundDrawables(null, null, null, null)
            }
        }
    }

    // Each call replaces the shared _view with the newly inflated binding before handing its root
    // to a new holder.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoteViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        _view = LogbookDetailItemBinding.inflate(inflater, parent, false)
        val view: View = binding.root
        return NoteViewHolder(view)
    }
}
