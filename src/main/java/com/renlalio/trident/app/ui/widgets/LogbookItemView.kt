/*
 * Shows one glucose reading, made of a value text, an optional unit label and an optional trend
 * arrow, inside an inflated layout. setGlucoseLevelClassification copies what to show from a
 * GlucoseBannerViewModel into private flags, strings, a color resource and an arrow drawable, then
 * calls refreshDrawableState. That override reads only those fields and pushes them onto the child
 * views, so the fields must be set before it runs. It also repeats the binding whenever the
 * framework refreshes drawable state.
 */
package com.renlalio.trident.app.ui.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.renlalio.trident.app.AppStyleables
import com.renlalio.trident.app.ui.home.viewmodel.GlucoseBannerViewModel
import com.freestylelibre3.app.de.R

import kotlin.Pair

import app.glucose3.GlucoseStatus
import app.glucose3.TrendArrow

class LogbookItemView : LinearLayout {
    private var mGlucoseUnitView: TextView? = null
    private var mGlucoseUnitViewVisible = false
    private var mGlucoseTrendArrowVisible = false
    private var mGlucoseValueViewVisible = false
    private var scanBannerViewModel: GlucoseBannerViewModel? = null
    private var glucoseValue = -1
    private var glucoseLevelClassification: GlucoseStatus = GlucoseStatus.INDETERMINATE
    private var trendArrow = TrendArrow.NOT_DETERMINED
    private var mGlucoseTrendArrowDrawable: Drawable? = null
    private var mReadingValueString = ""
    private var mReadingUnitString = ""
    /**
     * Resource id of the inflated layout. isSmallLayout compares against it to pick which icon of
     * a trend pair to use.
     */
    private var layoutResId = 0
    private var isNonActionable = false
    /**
     * Holds a color resource id, not a color value: refreshDrawableState resolves it with
     * context.getColor before coloring the value, unit and arrow. It stays R.color.black until a
     * view model supplies textColorResId.
     */
    private var warningTextColor = 0

    /**
     * Instances created in code always inflate the small layout; only the attribute constructors
     * can choose another one.
     */
    constructor(context: Context) : super(context) {
        layoutResId = R.layout.glucose_trend_small
        View.inflate(context, layoutResId, this)
        warningTextColor = R.color.black
    }
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val typedArray = context.obtainStyledAttributes(attrs, AppStyleables.LogbookItemView, defStyleAttr, 0)
        // Index 0 of the AppStyleables.LogbookItemView array names the layout to inflate, and the
        // small layout is used when the attribute is absent. The TypedArray is recycled before
        // inflating because nothing else is read from it.
        layoutResId = typedArray.getResourceId(0, R.layout.glucose_trend_small)
        typedArray.recycle()
        View.inflate(context, layoutResId, this)
        if (isInEditMode) {
            // in editor preview show a fixed glucose with a rising arrow.
            glucoseValue = 101
            trendArrow = TrendArrow.RISING
            isNonActionable = true
        }
        warningTextColor = R.color.black
    }

    /**
     * Uses the first icon of the pair for the small layout and the second otherwise, so Pair(a, b)
     * with the small layout yields a. An id of 0 or less means no icon and returns null, which
     * later clears the arrow image. The wrapped drawable is tinted with the current text color of
     * the view with id units, so the layout must contain that view.
     */
    private fun createTrendArrowDrawable(iconResIds: Pair<Int, Int>): Drawable? {
        val isSmallLayout = isSmallLayout
        val text = findViewById<TextView>(R.id.units)
        var drawable: Drawable? = null
        val iconId = if (isSmallLayout) iconResIds.first else iconResIds.second
        if (iconId > 0) {
            drawable = ContextCompat.getDrawable(context, iconId)
            drawable = DrawableCompat.wrap(drawable!!)
            DrawableCompat.setTint(drawable, text.currentTextColor)
        }
        return drawable
    }

    private val isSmallLayout: Boolean
        get() = layoutResId == R.layout.glucose_trend_small

    private val trendArrowContentDescription: String
        get() = when (trendArrow) {
            TrendArrow.NOT_DETERMINED -> "Not Determined"
            TrendArrow.FALLING_QUICKLY -> "Falling Quickly"
            TrendArrow.FALLING -> "Falling"
            TrendArrow.STABLE -> "Stable"
            TrendArrow.RISING -> "Rising"
            TrendArrow.RISING_QUICKLY -> "Rising Quickly"
        }

    /**
     * Looks up the child views on every call instead of caching them, apart from keeping the unit
     * view in mGlucoseUnitView. The layout must contain every id used here, and the small-layout
     * group must be a ConstraintLayout or the cast throws.
     */
    public override fun refreshDrawableState() {
        super.refreshDrawableState()

        val glucoseTrendArrowView = findViewById<ImageView>(R.id.glucose_trend_large_trend_arrow)
        mGlucoseUnitView = findViewById(R.id.units)
        val glucoseValueView = findViewById<TextView>(R.id.glucoseValue)

        val glucoseTrendSmallViewGroup: ViewGroup = findViewById<View>(R.id.glucose_trend_small_layout) as ConstraintLayout

        // When no reading is shown, hiding the whole group is enough. The unit and arrow flags,
        // which may still hold values from an earlier model, are not consulted then.
        if (!mGlucoseValueViewVisible) {
            glucoseTrendSmallViewGroup.visibility = GONE
        } else {
            glucoseTrendSmallViewGroup.visibility = VISIBLE
            glucoseValueView.text = mReadingValueString
            glucoseValueView.setTextColor(context.getColor(warningTextColor))
            glucoseValueView.visibility = VISIBLE
            if (mGlucoseUnitViewVisible) {
                if (mGlucoseUnitView != null) {
                    mGlucoseUnitView!!.text = mReadingUnitString
                }
                if (mGlucoseUnitView != null) {
                    mGlucoseUnitView!!.setTextColor(context.getColor(warningTextColor))
                }
                if (mGlucoseUnitView != null) {
                    mGlucoseUnitView!!.visibility = VISIBLE
                }
            } else {
                mGlucoseUnitView?.visibility = GONE
            }
            if (mGlucoseTrendArrowVisible) {
                glucoseTrendArrowView.setImageDrawable(mGlucoseTrendArrowDrawable)
                // The color filter recolors the arrow with the warning color, on top of the tint
                // applied when the drawable was created.
                glucoseTrendArrowView.setColorFilter(context.getColor(warningTextColor))
                // setMinimumHeight takes pixels, so this is 20 px at any screen density.
                glucoseTrendArrowView.minimumHeight = 20
                glucoseTrendArrowView.visibility = VISIBLE
            } else {
                glucoseTrendArrowView.visibility = GONE
            }
        }
    }

    /**
     * Copies all display state from the view model, not only the classification, then redraws. The
     * value shows only when isReadingStringVisible is true. The unit also needs
     * isMaskedAlarmActive, and the arrow also needs isReadingWarningActive. For example, a visible
     * reading with no masked alarm and an active warning shows the value and the arrow but no
     * unit. A null unitLabel becomes an empty string.
     */
    fun setGlucoseLevelClassification(scanBannerViewModel: GlucoseBannerViewModel) {
        this.scanBannerViewModel = scanBannerViewModel
        glucoseLevelClassification = scanBannerViewModel.glucoseLevelClassification
        // Reset first so that a model with no visible reading hides the whole group, even if the
        // previous model showed one.
        mGlucoseValueViewVisible = false
        warningTextColor = scanBannerViewModel.textColorResId
        if (scanBannerViewModel.isReadingStringVisible) {
            mGlucoseValueViewVisible = true
            mReadingValueString = scanBannerViewModel.resultLabel
            if (scanBannerViewModel.isMaskedAlarmActive) {
                mGlucoseUnitViewVisible = true
                mReadingUnitString = scanBannerViewModel.unitLabel ?: ""
            } else {
                mGlucoseUnitViewVisible = false
            }
            if (scanBannerViewModel.isReadingWarningActive) {
                mGlucoseTrendArrowVisible = true
                mGlucoseTrendArrowDrawable = createTrendArrowDrawable(scanBannerViewModel.trendIconResIds)
            } else {
                mGlucoseTrendArrowVisible = false
            }
        }
        // Must come last, because refreshDrawableState reads only the fields set above.
        refreshDrawableState()
    }
}
