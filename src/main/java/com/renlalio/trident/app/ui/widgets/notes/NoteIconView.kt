/*
 * Shows one note icon with a number badge, built from running counts of food, insulin, exercise,
 * comment and alarm entries. Each setter changes a count and then calls updateIconAndBadge, which
 * turns the nonzero counts into a bit mask to choose a drawable, inflates the binding on first use
 * and shows the badge when the total is above one. getContentDescription reports the same counts
 * with a text label chosen from a similar mask.
 */
package com.renlalio.trident.app.ui.widgets.notes

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.freestylelibre3.app.de.R
import app.ui.binding.NoteIconBinding
import org.json.JSONException
import org.json.JSONObject

class NoteIconView : FrameLayout {
    private var foodCount = 0
    private var insulinCount = 0
    private var exerciseCount = 0
    private var commentCount = 0
    private var alarmCount = 0
    /**
     * Stays null until the first updateIconAndBadge call, which inflates and attaches the layout
     * once; later calls reuse it.
     */
    private var view: NoteIconBinding? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    /**
     * Only this constructor inflates the layout up front and seeds preview counts in the layout
     * editor; the other two leave view null until a setter runs.
     */
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        if (isInEditMode) {
            foodCount = 1
            insulinCount = 2
            commentCount = 3
        }
        updateIconAndBadge(context)
        setWillNotDraw(false)
    }

    /**
     * Unlike the other setters, this one replaces the alarm count instead of adding to it.
     */
    fun setAlarmCount(count: Int, context: Context) {
        alarmCount = count
        updateIconAndBadge(context)
    }

    /**
     * Adds to the current total, so counts build up across calls until resetCounts; a negative
     * argument lowers the total.
     */
    fun setFoodCount(count: Int, context: Context) {
        foodCount += count
        updateIconAndBadge(context)
    }

    fun setInsulinCount(count: Int, context: Context) {
        insulinCount += count
        updateIconAndBadge(context)
    }

    fun setCommentCount(count: Int, context: Context) {
        commentCount += count
        updateIconAndBadge(context)
    }

    fun setExerciseCount(count: Int, context: Context) {
        exerciseCount += count
        updateIconAndBadge(context)
    }

    /**
     * Leaves alarmCount unchanged and does not redraw, so the icon updates only on the next setter
     * call.
     */
    fun resetCounts() {
        foodCount = 0
        insulinCount = 0
        exerciseCount = 0
        commentCount = 0
    }

    private val iconDescription: String
        // Get the text representation of the icon
        get() {
            // Each nonzero count adds its own bit, for example food 1 and insulin 2 give 8 or 4 =
            // 12. Alarms are not part of this mask, so an alarm-only view is labelled "No Icon".
            val result = (if (foodCount > 0) MASK_FOOD else 0) or
                    0 or
                    (if (insulinCount > 0) MASK_INSULIN else 0) or
                    (if (exerciseCount > 0) MASK_EXERCISE else 0) or
                    (if (commentCount > 0) MASK_COMMENT else 0)
            // Any mask not listed, such as comment alone (1) or food plus exercise (10), falls
            // through to "Note Icon".
            return when (result) {
                RESULT_FOOD -> "Food Icon"
                RESULT_INSULIN -> "Insulin Icon"
                RESULT_FOOD_INSULIN -> "Food/Insulin Icon"
                RESULT_EXERCISE -> "Exercise Icon"
                0 -> "No Icon"
                else -> "Note Icon"
            }
        }

    private val noteDrawableRes: Int
        get() {
            val result = (if (foodCount > 0) MASK_FOOD else 0) or
                    0 or
                    (if (insulinCount > 0) MASK_INSULIN else 0) or
                    (if (exerciseCount > 0) MASK_EXERCISE else 0) or
                    (if (commentCount > 0) MASK_COMMENT else 0) or
                    (if (alarmCount > 0) MASK_ALARM else 0)
            // Alarm alone gives 16 and picks ic_alarms. An alarm together with any note bit gives
            // a value above 16 that matches no case, so it falls back to ic_note. RESULT_NOTE (15)
            // needs all four note bits.
            return when (result) {
                RESULT_FOOD -> R.drawable.ic_food
                RESULT_INSULIN -> R.drawable.ic_insulin
                RESULT_FOOD_INSULIN -> R.drawable.ic_food_insulin
                RESULT_EXERCISE -> R.drawable.ic_exercise
                RESULT_NOTE -> R.drawable.ic_note
                RESULT_ALARM -> R.drawable.ic_alarms
                else -> R.drawable.ic_note
            }
        }

    private fun updateIconAndBadge(context: Context) {
        // The drawable is chosen before the binding may be inflated, and both steps read the
        // current counts.
        val iconID = noteDrawableRes
        if (view == null) {
            view = NoteIconBinding.inflate(LayoutInflater.from(context), this, true)
        }
        view!!.imgBadgeIcon.setImageResource(iconID)
        var count = foodCount + insulinCount + exerciseCount + commentCount + alarmCount
        //if showing only the combo image of food/insulin, then adjust the total count.
        if (iconID == R.drawable.ic_food_insulin && count == 2) count -= 1
        if (count > 1) {
            view!!.txtViewBadge.visibility = VISIBLE
            view!!.txtViewBadge.text = count.toString()
        } else {
            view!!.txtViewBadge.visibility = GONE
        }
    }

    /**
     * Returns the counts and the icon label as a JSON string. alarmCount is not included. A
     * JSONException is swallowed, so whatever was put before it is still returned.
     */
    override fun getContentDescription(): CharSequence? {
        val builder = JSONObject()
        try {
            builder.put("food count", foodCount)
            builder.put("insulin count", insulinCount)
            builder.put("exercise count", exerciseCount)
            builder.put("comment count", commentCount)
            builder.put("icon", iconDescription)
        } catch (ignored: JSONException) {
        }
        return builder.toString()
    }

    companion object {
        // result flags
        private const val RESULT_NOTE = 15
        private const val RESULT_FOOD = 8
        private const val RESULT_INSULIN = 4
        private const val RESULT_FOOD_INSULIN = 12
        private const val RESULT_EXERCISE = 2
        private const val RESULT_ALARM = 16

        // bit masks
        private const val MASK_FOOD = 8
        private const val MASK_INSULIN = 4
        private const val MASK_EXERCISE = 2
        private const val MASK_COMMENT = 1
        private const val MASK_ALARM = 16
    }
}
