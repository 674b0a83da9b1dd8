/*
 * Turns a set of notes into one chart marker: it counts which kinds of entry the notes hold, picks
 * an icon matching that mix and draws it into a bitmap. The counters are filled once in init and
 * then read by iconId and createIcon. When more than one entry is counted, a white oval badge with
 * the count is painted in the lower right of the icon.
 */
package com.renlalio.trident.app.views.charts

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import com.renlalio.trident.app.entities.NotesEntity
import com.freestylelibre3.app.de.R
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.utils.Utils

import java.util.SortedSet

/**
 * The counts are taken once at construction; later changes to the passed set do not affect the
 * icon.
 */
class NoteIconRenderer(private val context: Context, notes: SortedSet<NotesEntity>) {
    /**
     * These counters must be declared above the init block, or their zero initialisers would run
     * after countNotes and wipe the counts.
     */
    private var mCommentCount: Int = 0
    private var mExerciseCount: Int = 0
    private var mInsulinCount: Int = 0
    private var mFoodCount: Int = 0
    private var mAlarmCount: Int = 0

    /**
     * One bit per entry kind, so any mix of kinds maps to a distinct integer.
     */
    private val MASK_FOOD = 8
    private val MASK_INSULIN = 4
    private val MASK_EXERCISE = 2
    private val MASK_COMMENT = 1
    private val MASK_ALARM = 16

    /**
     * Combined masks that have their own icon; 15 means food, insulin, exercise and comment all
     * present.
     */
    private val RESULT_NOTE = 15
    private val RESULT_FOOD_INSULIN = 12
    private val RESULT_FOOD = 8
    private val RESULT_INSULIN = 4
    private val RESULT_EXERCISE = 2
    private val RESULT_ALARM = 16

    init {
        countNotes(notes)
    }

    /**
     * ORs one bit per kind with a nonzero count, then maps the mask to a drawable. Food plus
     * insulin gives 8 or 4 = 12, the combined icon. Food plus exercise gives 10, which has no
     * entry and falls back to ic_note, as does alarm with any other kind (for example 17). An
     * empty set gives 0, which is not a drawable id.
     */
    private val iconId: Int
        @DrawableRes
        get() {
            var resultMask = 0
            val foodCount = mFoodCount
            if (foodCount > 0) {
                resultMask = resultMask or MASK_FOOD
            }
            val insulinCount = mInsulinCount
            if (insulinCount > 0) {
                resultMask = resultMask or MASK_INSULIN
            }
            val exerciseCount = mExerciseCount
            if (exerciseCount > 0) {
                resultMask = resultMask or MASK_EXERCISE
            }
            val commentCount = mCommentCount
            if (commentCount > 0) {
                resultMask = resultMask or MASK_COMMENT
            }
            val alarmCount = mAlarmCount
            if (alarmCount > 0) {
                resultMask = resultMask or MASK_ALARM
            }
            return when (resultMask) {
                0 -> {
                    0
                }
                RESULT_FOOD -> {
                    R.drawable.ic_food
                }
                RESULT_INSULIN -> {
                    R.drawable.ic_insulin
                }
                RESULT_FOOD_INSULIN -> {
                    R.drawable.ic_food_insulin
                }
                RESULT_EXERCISE -> {
                    R.drawable.ic_exercise
                }
                RESULT_NOTE -> R.drawable.ic_note
                RESULT_ALARM -> R.drawable.ic_alarms
                else -> {
                    R.drawable.ic_note
                }
            }
        }

    private fun resetCounts() {
        mCommentCount = 0
        mExerciseCount = 0
        mInsulinCount = 0
        mFoodCount = 0
        mAlarmCount = 0
    }

    /**
     * One note can raise several counters, and a note with both rapid and slow insulin adds 2 to
     * the insulin count.
     */
    private fun countNotes(notes: Set<NotesEntity>) {
        resetCounts()
        for (note in notes) {
            mFoodCount += if (note.hasFood()) 1 else 0
            mInsulinCount += if (note.hasRapidInsulin()) 1 else 0
            mInsulinCount += if (note.hasSlowInsulin()) 1 else 0
            mExerciseCount += if (note.hasExercise()) 1 else 0
            mCommentCount += if (note.hasComment()) 1 else 0
            mAlarmCount += if (note.isAlarmNotesEntity()) 1 else 0
        }
    }

    /**
     * Returns null when ContextCompat yields no drawable for the chosen id.
     */
    fun createIcon(): Drawable? {
        val icon = iconId

        val drawableMarker = ContextCompat.getDrawable(context, icon) ?: return null
        // The total counts entry kinds, not notes: a single note with food and a comment gives 2.
        var total = mFoodCount + mInsulinCount + mExerciseCount + mCommentCount + mAlarmCount
        // The combined food and insulin icon already shows both entries
        if (icon == R.drawable.ic_food_insulin && total == 2) {
            total = 1
        }
        val drawable: Drawable = drawableMarker

        // Convert to bitmap that can be drawn on
        val mDrawWidth = 24
        val mDrawHeight = 36
        val size = MPPointF.getInstance(mDrawWidth.toFloat(), mDrawHeight.toFloat())
        size.x = Utils.convertDpToPixel(size.x)
        size.y = Utils.convertDpToPixel(size.y)
        val actualHeight = size.y.toInt()
        val actualWidth = size.x.toInt()
        val bitmap = Bitmap.createBitmap(actualWidth, actualWidth, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, actualWidth, actualWidth)
        drawable.draw(canvas)
        // Example at 1 px per dp: width 24, height 36, so diameter 12, bottom 12, xTranslate 0 and
        // yTranslate 12. The canvas shifts to (12, 12), placing the 12x12 oval in the lower-right
        // quarter of the 24x24 bitmap, with text size 6.
        if (total > 1) {
            val diameter = actualWidth / 2f
            val bottom = actualHeight / 3f
            val bounds = RectF(0f, 0f, diameter, bottom)
            val paint = Paint()
            paint.style = Paint.Style.FILL
            paint.strokeWidth = 1f
            paint.color = Color.WHITE
            paint.textSize = actualWidth / 4f
            paint.isAntiAlias = true
            paint.typeface = Typeface.MONOSPACE
            paint.textAlign = Paint.Align.CENTER

            // Badge showing the number of notes
            val xTranslate = actualWidth - 2 * diameter
            val yTranslate = actualHeight - 2 * bottom
            canvas.translate(xTranslate + diameter, yTranslate)
            canvas.drawOval(bounds, paint)
            paint.color = Color.BLACK
            paint.style = Paint.Style.STROKE
            canvas.drawOval(bounds, paint)
            paint.style = Paint.Style.FILL
            val textBounds = Rect()
            val totalText = total.toString()
            paint.getTextBounds(totalText, 0, totalText.length, textBounds)
            // x sits at half the diameter, the oval's centre, with centre alignment. For text 4 px
            // tall the baseline is 12 - (12 - 4) / 2 = 8 in shifted coordinates.
            canvas.drawText(totalText, xTranslate + diameter / 2, yTranslate - (bottom - textBounds.height()) / 2f, paint)
        }

        // Passing resources lets the BitmapDrawable take the screen density.
        return BitmapDrawable(context.resources, bitmap)
    }
}
