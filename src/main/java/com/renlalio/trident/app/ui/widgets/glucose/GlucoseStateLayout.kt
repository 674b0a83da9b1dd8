/*
 * Shows a glucose classification on a ConstraintLayout in two ways: as a solid background color
 * picked from theme color resources, and as a custom drawable state attribute that state-list
 * resources can match. setGlucoseLevelClassification stores the status, sets a text description
 * and paints the background. It then refreshes the drawable state, which makes the framework call
 * onCreateDrawableState to merge in the matching attribute. The alternative-screens flag is read
 * only when the color is picked, so it must be set before the classification to affect it. The
 * content description getter reports the current background color in hex.
 */
package com.renlalio.trident.app.ui.widgets.glucose

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.glucose3.GlucoseStatus
import com.freestylelibre3.app.de.R

class GlucoseStateLayout : ConstraintLayout {

    companion object {
        /**
         * Each array holds one custom state attribute for mergeDrawableStates. INDETERMINATE maps
         * to the none attribute, and masked mode has its own attribute even though it shares the
         * normal banner color.
         */
        private val STATE_GLUCOSE_INDETERMINATE =
            intArrayOf(R.attr.state_glucose_none)

        private val STATE_GLUCOSE_BELOW_TARGET =
            intArrayOf(R.attr.state_glucose_below_target)

        private val STATE_GLUCOSE_LOW =
            intArrayOf(R.attr.state_glucose_low)

        private val STATE_GLUCOSE_WARN_LOW =
            intArrayOf(R.attr.state_glucose_danger_low)

        private val STATE_GLUCOSE_OK =
            intArrayOf(R.attr.state_glucose_normal)

        private val STATE_GLUCOSE_WARN_HIGH =
            intArrayOf(R.attr.state_glucose_danger_high)

        private val STATE_GLUCOSE_HIGH =
            intArrayOf(R.attr.state_glucose_high)

        private val STATE_GLUCOSE_ABOVE_TARGET =
            intArrayOf(R.attr.state_glucose_above_target)

        private val STATE_GLUCOSE_SIGNAL_SENSOR =
            intArrayOf(R.attr.state_glucose_signal_sensor)

        private val STATE_GLUCOSE_MASKED_MODE =
            intArrayOf(R.attr.state_glucose_masked_mode)

        private val STATE_NOTE =
            intArrayOf(R.attr.state_note)

    }

    private val TAG = GlucoseStateLayout::class.java.name
    // Each layout keeps its own classification. It is still null while the super constructor
    // first builds the drawable state, hence the null check in onCreateDrawableState.
    private var mGlucoseLevelClassification : GlucoseStatus = GlucoseStatus.INDETERMINATE
    /**
     * Changes only the colors for borderline low, high and above range in
     * getBannerBackGroundColor. It stays false until setAltGlucoseScreensEnabled is called.
     */
    private var altGlucoseScreensEnabled: Boolean = false

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Returns a color resource id, not a color int, so callers resolve it with context.getColor.
     * The when covers every GlucoseStatus constant with no else branch. With the flag off,
     * borderline low gives warn and high gives high. With it on, borderline low moves to low and
     * high to warn, so no status reaches theme_glucose_high.
     */
    fun getBannerBackGroundColor(): Int {
        return when (mGlucoseLevelClassification) {
            GlucoseStatus.GLUCOSE_BELOW_RANGE, GlucoseStatus.GLUCOSE_LOW -> {
                R.color.theme_glucose_low
            }
            GlucoseStatus.GLUCOSE_BORDERLINE_LOW -> {
                if (altGlucoseScreensEnabled == true) {
                    R.color.theme_glucose_low
                } else {
                    R.color.theme_glucose_warn
                }
            }
            GlucoseStatus.GLUCOSE_GOOD, GlucoseStatus.GLUCOSE_MASKED_MODE -> {
                R.color.theme_glucose_ok
            }
            GlucoseStatus.GLUCOSE_BORDERLINE_HIGH -> {
                R.color.theme_glucose_warn
            }
            GlucoseStatus.GLUCOSE_HIGH,
            GlucoseStatus.GLUCOSE_ABOVE_RANGE -> {
                if (altGlucoseScreensEnabled == true) {
                    R.color.theme_glucose_warn
                } else {
                    R.color.theme_glucose_high
                }
            }
            GlucoseStatus.GLUCOSE_SIGNAL_SENSOR -> {
                R.color.theme_glucose_signal_sensor
            }
            GlucoseStatus.NOTE,
            GlucoseStatus.INDETERMINATE -> {
                R.color.theme_glucose_na
            }
        }
    }

    // Describes the view by its current background color as a hex string
    override fun getContentDescription(): CharSequence {
        // Stays transparent unless the background's current drawable is a ColorDrawable: the
        // selected item of a StateListDrawable, or the plain color drawable itself.
        var bgColor = Color.TRANSPARENT
        // A missing background gives null, which fails the type check and keeps the transparent
        // default.
        val current = background?.current
        if(current is ColorDrawable){
            bgColor = current.getColor()
        }
        // toHexString gives the ARGB value without zero padding, so opaque red 0xFFFF0000 reads
        // "#ffff0000" and transparent reads "#0".
        return String.format("#%s", Integer.toHexString(bgColor))
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // Asks for seven spare slots beyond the caller's extraSpace. mergeDrawableStates copies
        // the one classification attribute into the first free slot and needs room for it.
        val drawableState = super.onCreateDrawableState(extraSpace + 7)
        if (mGlucoseLevelClassification != null) {
            when (mGlucoseLevelClassification) {
                GlucoseStatus.GLUCOSE_BELOW_RANGE -> {
                    View.mergeDrawableStates(drawableState, STATE_GLUCOSE_BELOW_TARGET)
                }
                GlucoseStatus.GLUCOSE_LOW -> {
                    View.mergeDrawableStates(drawableState, STATE_GLUCOSE_LOW)
                }
                GlucoseStatus.GLUCOSE_BORDERLINE_LOW -> {
                    View.mergeDrawableStates(drawableState, STATE_GLUCOSE_WARN_LOW)
                }
                GlucoseStatus.GLUCOSE_GOOD -> {
                    View.mergeDrawableStates(drawableState, STATE_GLUCOSE_OK)
                }
                GlucoseStatus.GLUCOSE_BORDERLINE_HIGH -> {
                    View.mergeDrawableStates(drawableState, STATE_GLUCOSE_WARN_HIGH)
                }
                GlucoseStatus.GLUCOSE_HIGH -> {
                    View.mergeDrawableStates(drawableState, STATE_GLUCOSE_HIGH)
                }
                GlucoseStatus.GLUCOSE_ABOVE_RANGE -> {
                    View.mergeDrawableStates(drawableState, STATE_GLUCOSE_ABOVE_TARGET)
                }
                GlucoseStatus.GLUCOSE_SIGNAL_SENSOR -> {
                    View.mergeDrawableStates(drawableState, STATE_GLUCOSE_SIGNAL_SENSOR)
                }
                GlucoseStatus.GLUCOSE_MASKED_MODE -> {
                    View.mergeDrawableStates(drawableState, STATE_GLUCOSE_MASKED_MODE)
                }
                GlucoseStatus.NOTE -> {
                    View.mergeDrawableStates(drawableState, STATE_NOTE)
                }
                GlucoseStatus.INDETERMINATE -> {
                    View.mergeDrawableStates(drawableState, STATE_GLUCOSE_INDETERMINATE)
                }
            }
        }
        return drawableState
    }

    /**
     * Stores the flag without repainting; the new colors appear on the next
     * setGlucoseLevelClassification call.
     */
    fun setAltGlucoseScreensEnabled(altGlucoseScreensEnabled: Boolean) {
        this.altGlucoseScreensEnabled = altGlucoseScreensEnabled
    }

    /**
     * refreshDrawableState comes last so onCreateDrawableState reads the updated value.
     */
    fun setGlucoseLevelClassification(glucoseLevelClassification : GlucoseStatus){
        mGlucoseLevelClassification = glucoseLevelClassification
        // Sets a text such as GLUCOSE LEVEL CLASSIFICATION GLUCOSE_LOW on the view.
        contentDescription = "GLUCOSE LEVEL CLASSIFICATION ${glucoseLevelClassification.name}"
        // setBackgroundColor leaves a ColorDrawable as the background, either recoloring an
        // existing one or replacing any other drawable, and getContentDescription reads that
        // drawable back.
        setBackgroundColor(context.getColor(getBannerBackGroundColor()))
        refreshDrawableState()
    }

}
