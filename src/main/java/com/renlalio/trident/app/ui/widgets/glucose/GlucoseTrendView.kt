/*
 * Shows one glucose reading as value text, unit, trend arrow and an optional icon inside a small
 * or large child layout, which the constructors that take attributes inflate.
 * setGlucoseLevelClassification copies what it needs from a GlucoseBannerViewModel into the view's
 * own fields, builds the arrow drawable at that point, and then calls refreshDrawableState. That
 * override looks up the child views by id on every call and applies visibility, text, colors and
 * content descriptions from those fields. When the model has no reading to show, a no-reading
 * image stands in for the value, unit, arrow and icon.
 */
package com.renlalio.trident.app.ui.widgets.glucose

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.text.HtmlCompat
import app.glucose3.GlucoseStatus
import app.glucose3.TrendArrow
import com.renlalio.trident.app.AppStyleables
import com.renlalio.trident.app.ui.home.viewmodel.GlucoseBannerViewModel
import com.renlalio.trident.app.views.charts.roundTo
import com.freestylelibre3.app.de.R
import java.text.DecimalFormatSymbols

class GlucoseTrendView : LinearLayout {
    private var mGlucoseTrendArrowDrawable: Drawable? = null
    private var mGlucoseUnitView: TextView? = null
    private var mGlucoseUnitViewVisible = false
    private var mGlucoseTrendArrowVisible = false
    private var mScanResultNoReadingVisible = false

    private var scanBannerViewModel: GlucoseBannerViewModel? = null
    private var glucoseValue = -1
    private var glucoseLevelClassification: GlucoseStatus = GlucoseStatus.INDETERMINATE
    private var trendArrow: TrendArrow = TrendArrow.NOT_DETERMINED
    private var accessibilityString: String = ""
    private var mReadingValueString: String = ""
    private var mReadingUnitString: String = ""
    private var scanValue: CharSequence = ""
    private var layoutResId = 0
    private var isNonActionableIconVisible: Boolean = false
    /**
     * Holds a color resource id, not a color int; each refresh resolves it with context.getColor
     * for the value, unit and arrow.
     */
    private var warningTextColor: Int = 0

    // On the large layout the decimal part of the reading is shown smaller
    private fun formatReadingValue(): CharSequence {
        var formatted: CharSequence = mReadingValueString
        if (isSmallLayout().not()) {
            val localizedDecimalSeparator = DecimalFormatSymbols.getInstance().decimalSeparator
            val indexOfDecimalPoint = formatted.indexOf(localizedDecimalSeparator)
            if (indexOfDecimalPoint >= 0) {
                val beforeDecimalPoint = mReadingValueString.substring(0, indexOfDecimalPoint)
                val afterDecimalPoint = mReadingValueString.substring(indexOfDecimalPoint)
                val html = String.format(
                    "%s<small>%s</small>",
                    beforeDecimalPoint,
                    afterDecimalPoint
                )
                formatted = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT)
            }
        }
        scanValue = formatted
        return scanValue
    }

    /**
     * The pair holds the small icon first and the large icon second. An id of 0 or less means no
     * arrow and yields null. The wrapped drawable is tinted with the units text color, so
     * R.id.units must exist in the inflated layout.
     */
    private fun createTrendArrowDrawable(trendIconResIds: Pair<Int, Int>): Drawable? {
        val isSmall = isSmallLayout()
        val units: TextView = findViewById(R.id.units)
        val trendArrow = if (isSmall) {
            trendIconResIds.first
        } else {
            trendIconResIds.second
        }
        return if (trendArrow > 0) {
            val drawable = ContextCompat.getDrawable(context, trendArrow)!!
            DrawableCompat.wrap(drawable).apply {
                DrawableCompat.setTint(this, units.currentTextColor)
            }
        } else {
            null
        }
    }

    /**
     * Any other layout id, including the default large one or 0, counts as large.
     */
    private fun isSmallLayout(): Boolean {
        return layoutResId == R.layout.glucose_trend_small
    }

    /**
     * Runs the framework refresh first, then reapplies every child from the stored fields. The
     * casts throw if the inflated layout lacks one of these ids.
     */
    override fun refreshDrawableState() {
        super.refreshDrawableState()

        val glucoseArrowImageView: ImageView =
            findViewById(R.id.glucose_trend_large_trend_arrow) as ImageView
        mGlucoseUnitView = findViewById(R.id.units) as TextView
        val glucoseValueView: TextView = findViewById(R.id.glucoseValue) as TextView
        val glucoseImage: ImageView = findViewById(R.id.valueImage) as ImageView
        val unitsImage: ImageView = findViewById(R.id.unitsImage) as ImageView
        val scanResultNoReading: ImageView =
            findViewById(R.id.scan_result_no_reading) as ImageView
        // Only this icon is looked up as nullable, so layouts may leave it out.
        val nonactionableIconView: ImageView? =
            findViewById(R.id.nonactionable_icon)
        val conslayout: ConstraintLayout =
            findViewById(R.id.glucose_trend_large_value_constraint_layout)


        if (mScanResultNoReadingVisible) {
            nonactionableIconView?.visibility = View.GONE
            glucoseValueView.visibility = View.GONE
            // The arrow and unit become invisible rather than gone, so they keep their space,
            // while the value is removed.
            glucoseArrowImageView.visibility = View.INVISIBLE
            mGlucoseUnitView?.visibility = View.INVISIBLE
            scanResultNoReading.visibility = View.VISIBLE
        } else {
            scanResultNoReading.visibility = View.GONE
            glucoseValueView.text = formatReadingValue()
            glucoseValueView.setTextColor(context.getColor(warningTextColor))
            glucoseValueView.visibility = View.VISIBLE
            glucoseImage.contentDescription = accessibilityString
            unitsImage.contentDescription = accessibilityString
            conslayout.contentDescription = accessibilityString
            glucoseValueView.contentDescription = accessibilityString
            if (mGlucoseUnitViewVisible) {
                mGlucoseUnitView?.text = mReadingUnitString
                mGlucoseUnitView?.setTextColor(context.getColor(warningTextColor))
                mGlucoseUnitView?.visibility = View.VISIBLE
            } else {
                mGlucoseUnitView?.visibility = View.GONE
            }
            // The drawable was built in setGlucoseLevelClassification; when the arrow is hidden,
            // the old drawable stays set but unseen.
            if (mGlucoseTrendArrowVisible) {
                glucoseArrowImageView.setImageDrawable(mGlucoseTrendArrowDrawable)
                glucoseArrowImageView.setColorFilter(context.getColor(warningTextColor))
                glucoseArrowImageView.contentDescription = accessibilityString
                glucoseArrowImageView.visibility = View.VISIBLE
            } else {
                glucoseArrowImageView.visibility = View.GONE
            }

            if (isNonActionableIconVisible) {
                nonactionableIconView?.contentDescription = accessibilityString
                nonactionableIconView?.visibility = View.VISIBLE
            } else {
                nonactionableIconView?.visibility = View.GONE
            }
        }
    }

    /**
     * When the model has no reading, only the no-reading flag changes, so the earlier value, unit,
     * arrow and spoken text stay stored but hidden. Otherwise the unit is shown only while
     * isMaskedAlarmActive is true, and the arrow only while isReadingWarningActive is true.
     */
    fun setGlucoseLevelClassification(scanBannerViewModel: GlucoseBannerViewModel) {
        this.scanBannerViewModel = scanBannerViewModel
        glucoseLevelClassification = scanBannerViewModel.glucoseLevelClassification
        warningTextColor = scanBannerViewModel.textColorResId
        isNonActionableIconVisible = scanBannerViewModel.isNonActionableIconEnabled
        if (scanBannerViewModel.isReadingStringVisible) {
            mScanResultNoReadingVisible = false
            mReadingValueString = scanBannerViewModel.resultLabel
            // toInt truncates whatever roundTo returns toward zero, so 5.6 would be stored as 5.
            glucoseValue = roundTo(scanBannerViewModel.bannerReading.reading, 1).toInt()
            if (scanBannerViewModel.isMaskedAlarmActive) {
                mGlucoseUnitViewVisible = true
                mReadingUnitString = scanBannerViewModel.unitLabel ?: ""
            } else {
                mGlucoseUnitViewVisible = false
            }
            if (scanBannerViewModel.isReadingWarningActive) {
                mGlucoseTrendArrowVisible = true
                mGlucoseTrendArrowDrawable =
                    createTrendArrowDrawable(scanBannerViewModel.trendIconResIds)
            } else {
                mGlucoseTrendArrowVisible = false
            }
            accessibilityString = scanBannerViewModel.spokenMessage
        } else {
            mScanResultNoReadingVisible = true
        }
        refreshDrawableState()
    }

    /**
     * Reads no attributes and inflates nothing, leaving layoutResId at 0.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyle: Int
    ) : super(context, attrs, defStyle) {
        // Index 0 of the styleable is read as a layout reference and defaults to the large layout.
        // recycle releases the TypedArray for reuse.
        val arr = context.obtainStyledAttributes(attrs, AppStyleables.GlucoseTrendView, defStyle, 0)
        layoutResId = arr.getResourceId(
            0,
            R.layout.glucose_trend_large
        )
        arr.recycle()
        inflate(context, layoutResId, this)
        // These values are used only when the view is drawn in the layout editor.
        if (isInEditMode) {
            glucoseValue = 101
            trendArrow = TrendArrow.RISING
            isNonActionableIconVisible = true
        }
        // Until a model supplies textColorResId, the value, unit and arrow are colored black.
        warningTextColor = R.color.black
    }
}
