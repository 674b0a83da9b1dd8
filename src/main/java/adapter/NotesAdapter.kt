/*
 * Turns a list of notes into RecyclerView rows: onCreateViewHolder inflates one item layout per
 * holder, and onBindViewHolder fills it with the note's time, one inflated sub-row per note
 * element and, when present, the comment rendered as HTML. bindNoteElement builds the element
 * rows. It picks a label, an icon and an optional quantity by comparing the element's noteType
 * with EntryType ordinals. Because holders are recycled, each bind first hides the optional views
 * and clears the element container before adding anything.
 */
package adapter

import android.content.Context
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

import app.ui.binding.NoteTypeRowBinding
import app.ui.binding.SelectNoteDialogItemBinding
import com.renlalio.trident.app.entities.NoteElementEntity
import com.renlalio.trident.app.entities.NotesEntity
import com.renlalio.trident.app.ui.stats.NoteViewHolder
import com.freestylelibre3.app.de.R
import app.notes.format.FoodTypeLabels
import app.notes.format.InsulinFormat
import app.insulin.model.EntryType
import app.insulin.model.ExerciseIntensity
import app.insulin.model.MealType

/**
 * This Class represents the Adapter used to list Notes
 */
class NotesAdapter(
    private val mContext: Context,
    noteEntityList: List<NotesEntity>,
    private val listener: OnNoteClickListener
) : RecyclerView.Adapter<NoteViewHolder>() {

    companion object {
        /**
         * Set of Bitmasks to check the presence of Items in Note
         */
        private const val FOOD_MASK = 0b00001  // 1  Food
        private const val INSULIN_RAPID_MASK = 0b00010  // 2  Insulin
        private const val INSULIN_SLOW_MASK = 0b00100  // 4  Insulin
        private const val EXERCISE_MASK = 0b01000  // 8  Exercise
        private const val COMMENT_MASK = 0b10000  // 16  Comment
    }

    /**
     * Callback supplied by the host; the adapter never calls it itself but passes it to each
     * holder's bind together with the position and the note.
     */
    interface OnNoteClickListener  {
        fun onNoteClick(view: View?, position: Int, note: NotesEntity?)
    }

    /**
     * Kept as the caller's list without copying, and positions index into it directly.
     */
    private val list: List<NotesEntity> = noteEntityList

    /**
     * Inflates a fresh row for one element, fills its text and left icon by type, and appends it
     * to the holder's description container. The type checks are separate ifs, so a noteType that
     * matches none of them still adds a row with the layout's default text.
     */
    private fun bindNoteElement(entity: NoteElementEntity, holder: NoteViewHolder) {
        val binding = NoteTypeRowBinding.inflate(
            LayoutInflater.from(holder.binding.layoutNoteDescription.context),
            holder.binding.layoutNoteDescription, false
        )
        val txt = binding.txtNoteDescription
        if (entity.noteType == EntryType.FOOD.ordinal) {
            // subType selects the meal type
            val subType = entity.subType
            // Subtypes 0 to 4 map to meal labels; any other value leaves the label empty, though
            // the quantity suffix below may still be added.
            var text: String = when (subType) {
                0 -> FoodTypeLabels.getFoodTypeLabel(mContext, MealType.NONE)
                1 -> FoodTypeLabels.getFoodTypeLabel(mContext, MealType.BREAKFAST)
                2 -> FoodTypeLabels.getFoodTypeLabel(mContext, MealType.LUNCH)
                3 -> FoodTypeLabels.getFoodTypeLabel(mContext, MealType.DINNER)
                4 -> FoodTypeLabels.getFoodTypeLabel(mContext, MealType.SNACK)
                else -> ""
            }
            // Grams take precedence over servings. For example, noteValue 45.7 is truncated by
            // toInt to 45, giving the label followed by an italic bracket holding 45 and the grams
            // symbol, and servingSize is then ignored. With neither set, the plain label is used
            // without HTML parsing.
            if (entity.noteValue != 0.0) {
                text += " <i>(" + entity.noteValue.toInt() + " " + mContext.getString(R.string.gramsSymbol) + ")</i>"
                txt.setText(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY))
            } else if (entity.servingSize != 0.0) {
                text += " <i>(" + entity.servingSize + " " + mContext.getString(R.string.servingsSymbol) + ")</i>"
                txt.setText(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY))
            } else {
                txt.text = text
            }
            txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_food_small, 0, 0, 0)
        }
        if (entity.noteType == EntryType.FAST_INSULIN.ordinal) {
            if (entity.noteValue != 0.0) {
                // The dose is formatted by InsulinFormat and shown in brackets after the
                // rapid-acting label; a zero value shows the label alone.
                var doseD = InsulinFormat.formatUnits(mContext, entity.noteValue)
                txt.text = mContext.getString(R.string.rapidActingInsulin) + " (" + doseD + ")"
            } else {
                txt.text = mContext.getString(R.string.rapidActingInsulin)
            }
            txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_insulin, 0, 0, 0)
        }
        if (entity.noteType == EntryType.SLOW_INSULIN.ordinal) {
            if (entity.noteValue != 0.0) {
                var doseD = InsulinFormat.formatUnits(mContext, entity.noteValue)
                txt.text = mContext.getString(R.string.longActingInsulin) + " (" + doseD + ")"
            } else {
                txt.text = mContext.getString(R.string.longActingInsulin)
            }
            txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_insulin, 0, 0, 0)
        }
        if (entity.noteType == EntryType.EXERCISE.ordinal) {
            // noteValue holds the duration in minutes
            val hours = (entity.noteValue / 60).toInt()
            val minutes = (entity.noteValue % 60).toInt()
            val subType = entity.subType
            val text = StringBuilder(mContext.getString(R.string.exercise) + " ")
            // Subtypes 1 to 3 append an intensity label; any other value, including 0, leaves only
            // the exercise word and its trailing space.
            when (subType) {
                1 -> text.append(mContext.getString(ExerciseIntensity.LOW.stringResId))
                2 -> text.append(mContext.getString(ExerciseIntensity.MEDIUM.stringResId))
                3 -> text.append(mContext.getString(ExerciseIntensity.HIGH.stringResId))
            }
            // Worked cases with noteValue in minutes: 90 gives hours 1 and minutes 30, so (1 hour
            // 30 minutes); 120 gives hours 2 and minutes 0, so the hours-only branch shows (2
            // hours); 0 shows just the exercise text. The plural words are chosen only when a
            // count exceeds 1.
            val textHour = if (hours > 1) "hours" else "hour"
            val textMin = if (minutes > 1) "minutes" else "minute"
            if (minutes > 0) {
                if (hours > 0) {
                    txt.text = HtmlCompat.fromHtml(
                        text.toString() +
                                " <i>($hours $textHour $minutes $textMin)</i>",
                        HtmlCompat.FROM_HTML_MODE_LEGACY
                    )
                } else {
                    txt.text = HtmlCompat.fromHtml(
                        text.toString() +
                                " <i>($minutes $textMin)</i>",
                        HtmlCompat.FROM_HTML_MODE_LEGACY
                    )
                }
            } else if (minutes <= 0 && hours > 0) {
                txt.text = HtmlCompat.fromHtml(
                    text.toString() +
                            " <i>($hours $textHour)</i>",
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                )
            } else {
                txt.text = text
            }
            txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_exercise_small, 0, 0, 0)
        }
        // Each call appends, so rows accumulate across elements; onBindViewHolder clears the
        // container first so a recycled holder shows no stale rows.
        holder.binding.layoutNoteDescription.addView(binding.root)
        holder.binding.layoutNoteDescription.invalidate()
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(viewHolder: NoteViewHolder, position: Int) {
        val date: CharSequence = DateUtils.formatDateTime(mContext,
            list[position].timestampUTC,
            DateUtils.FORMAT_SHOW_TIME)
        viewHolder.binding.noteDialogTimestamp.text = date
        val entity = list[position]
        val text = StringBuilder()
        // These optional views are reset to GONE because a recycled holder may still show views
        // made visible for a previous note.
        viewHolder.binding.noteDialogDescription.visibility = View.GONE
        viewHolder.binding.noteInsulinDeviceDialogDescription.visibility = View.GONE
        viewHolder.binding.noteDialogUnits.visibility = View.GONE
        viewHolder.binding.noteDialogOpeningBracket.visibility = View.GONE
        viewHolder.binding.noteDialogClosingBracket.visibility = View.GONE
        viewHolder.binding.layoutNoteDescription.removeAllViews()
        for (note_el in entity.noteElements) {
            bindNoteElement(note_el, viewHolder)
        }
        // Only notes with comments reveal the image and description. The comment is parsed as
        // HTML, so any markup in it is rendered rather than shown literally.
        if (entity.hasComments()) {
            viewHolder.binding.noteDialogImage.visibility = View.VISIBLE
            viewHolder.binding.noteDialogDescription.visibility = View.VISIBLE
            text.append(entity.comment)
            viewHolder.binding.noteDialogDescription.text =
                HtmlCompat.fromHtml(text.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)
        }
        viewHolder.bind(position, entity, listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoteViewHolder {
        val binding =
            SelectNoteDialogItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return NoteViewHolder(binding)
    }
}
