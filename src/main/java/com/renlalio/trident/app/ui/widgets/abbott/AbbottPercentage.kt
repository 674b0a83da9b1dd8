/*
 * Holds a widget's width and height percentages and turns a parent's measure spec into a share of
 * its size. A widget calls applyDefaults or applyAttributes when it is built, measureWidth and
 * measureHeight while it measures, and then updateLayout and updateContent once its measured size
 * is set.
 */
package com.renlalio.trident.app.ui.widgets.abbott

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.freestylelibre3.app.de.R

/**
 * Percent sizing of the Abbott widgets: the width and height given as a share of the size the parent offers
 * (attributes widthPercent and heightPercent). A widget without them measures as usual.
 */
class AbbottPercentage {
    private var widthPercent = 0f
    private var heightPercent = 0f

    fun applyDefaults(context: Context) {
        widthPercent = 0f
        heightPercent = 0f
    }

    fun applyAttributes(context: Context, attrs: AttributeSet, view: View) {
        val values = context.obtainStyledAttributes(attrs, R.styleable.AbbottPercentage)
        // With a base and parent base of 1, getFraction returns the plain fraction, so 50% reads
        // as 0.5; an attribute that is left out reads as 0.
        widthPercent = values.getFraction(R.styleable.AbbottPercentage_widthPercent, 1, 1, 0f)
        heightPercent = values.getFraction(R.styleable.AbbottPercentage_heightPercent, 1, 1, 0f)
        values.recycle()
    }

    fun hasPercentSize() = widthPercent > 0f || heightPercent > 0f

    fun measureWidth(widthMeasureSpec: Int) = share(widthMeasureSpec, widthPercent)

    fun measureHeight(heightMeasureSpec: Int) = share(heightMeasureSpec, heightPercent)

    /** The layout params follow the measured size, so the parent places the view at that size. */
    fun updateLayout(view: View) {
        view.layoutParams?.let {
            it.width = view.measuredWidth
            it.height = view.measuredHeight
        }
    }

    /** The content is drawn again at the new size. */
    fun updateContent(view: View) {
        view.invalidate()
    }

    /**
     * A spec size of 800 with 0.25 gives 200. A percent of 0 or less keeps the whole 800, whatever
     * the spec's mode.
     */
    private fun share(measureSpec: Int, percent: Float) =
        if (percent > 0f) (View.MeasureSpec.getSize(measureSpec) * percent).toInt() else View.MeasureSpec.getSize(measureSpec)
}
