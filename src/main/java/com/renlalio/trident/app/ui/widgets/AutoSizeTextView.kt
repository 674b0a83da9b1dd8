package com.renlalio.trident.app.ui.widgets

import android.content.Context
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.renlalio.trident.app.AppStyleables

/**
 * Shrinks the text size by bisection between the min and max bounds until the wrapped text fits
 * the view height. If text still overflows at the minimum, it can cut the text and add an
 * ellipsis.
 */
class AutoSizeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0) :
    AppCompatTextView(context, attrs, defStyle) {

    // Flag for text and/or size changes to force a resize.
    private var mNeedsResize = false

    // Temporary upper bounds on the starting text size.
    private var mMaxTextSize = MAX_TEXT_SIZE

    // Lower bounds for text size.
    private var mMinTextSize = MIN_TEXT_SIZE

    // Text size that is set initially
    private var mTextSize: Float

    // Text view line spacing multiplier.
    private var mSpacingMult: Float = 1.0f

    // Text view line spacing extra.
    private var mSpacingAdd: Float = 0.0f

    // Add ellipsis to text that overflows at the smallest text size
    var addEllipsis = true

    // Custom text resize listener.
    private var mTextResizeListener: OnResizeListener? = null

    var maxTextSize: Float
        get() = mMaxTextSize
        set(maxTextSize) {
            mMaxTextSize = maxTextSize
            mNeedsResize = true
            requestLayout()
            invalidate()
        }

    var minTextSize: Float
        get() = mMinTextSize
        set(minTextSize) {
            mMinTextSize = minTextSize
            mNeedsResize = true
            requestLayout()
            invalidate()
        }

    init {
        readStyleAttributes(context, attrs)
        // Read after the attributes are applied. resetTextSize restores this size before the next
        // fit.
        mTextSize = getTextSize()
    }

    /**
     * @return the height of the multi-line text after wrapping is applied and we can fit the text
     * in the required space.
     */
    private fun measureTextHeight(source: CharSequence, paint: TextPaint, width: Int, textSize: Float): Int {
        // Copy the target paint, and set it to the given text size.
        val paintCopy = TextPaint(paint)
        paintCopy.textSize = textSize
        return StaticLayout(source, paintCopy, width, Layout.Alignment.ALIGN_NORMAL, mSpacingMult, mSpacingAdd, true).height
    }

    /**
     * Reads in any custom attributes set by the user.
     *
     * @param context Used to read the attributes.
     * @param attrs   The attributes to read.
     */
    private fun readStyleAttributes(context: Context, attrs: AttributeSet?) {
        val typedArray =
            context.theme.obtainStyledAttributes(attrs, AppStyleables.AutoSizeTextView, 0, 0)

        // Index 1 is the minimum and index 0 the maximum, following the attribute order in
        // AppStyleables.AutoSizeTextView. The defaults are raw pixels.
        mMinTextSize = typedArray.getDimension(1, MIN_TEXT_SIZE)
        mMaxTextSize = typedArray.getDimension(0, MAX_TEXT_SIZE)

        typedArray.recycle()
    }

    /**
     * Resize the text size with default width and height
     */
    private fun autoFitText(width: Int, height: Int) {
        val text = text
        // If we do not have an initial text size, then we can't autofit text.
        if (text == null || text.isEmpty() || height <= 0 || width <= 0 || mTextSize == 0.0f) {
            // mNeedsResize stays set, so the next layout tries again.
            return
        }

        val textPaint = paint

        // Store the current text size to compare later.
        val oldTextSize = textPaint.textSize

        var loopCounter = 1
        // Bisect between the size bounds until the text fits or the watchdog stops the search.
        var tempTextSize: Int

        var upperTextSize: Float = mMaxTextSize
        var lowerTextSize = mMinTextSize

        // Stops once the bounds are within 1px. With the default bounds 26..500 the range of 474
        // halves to below 1 after 9 passes, well under the watchdog.
        while (loopCounter < BISECTION_LOOP_WATCH_DOG && upperTextSize - lowerTextSize > 1.0f) {
            loopCounter++
            val middleTextSize = (upperTextSize + lowerTextSize) / 2
            tempTextSize = measureTextHeight(text, textPaint, width, middleTextSize)
            if (tempTextSize > height) {
                upperTextSize = middleTextSize
            } else {
                // This is a valid size, lower bound should be bumped up
                lowerTextSize = middleTextSize
            }
        }
        // lowerTextSize is the largest size found to fit. If no midpoint fitted it is still
        // exactly mMinTextSize, which the equality test below relies on.
        tempTextSize = measureTextHeight(text, textPaint, width, lowerTextSize)

        // If we are at the minimum size and the text still overflows, try to fit the final line with an ellipsis.
        if (addEllipsis && lowerTextSize == mMinTextSize && tempTextSize > height) {
            val tp = TextPaint(textPaint)
            tp.textSize = lowerTextSize
            val layout = StaticLayout(text, tp, width, Layout.Alignment.ALIGN_NORMAL,
                mSpacingMult, mSpacingAdd, false)
            if (layout.lineCount > 0) {
                // Get the last line that can completely fit in our text view.
                // Then iterate backwards until can fit our text and ellipsis.
                val line = layout.getLineForVertical(height) - 1
                if (line < 0) {
                    this.text = ""
                } else {
                    val lineStart = layout.getLineStart(line)
                    var lineEnd = layout.getLineEnd(line)
                    var lineWidth = layout.getLineWidth(line)
                    val ellipsisWidth = tp.measureText(mEllipsis)
                    var widthDiffer = (width < lineWidth + ellipsisWidth)
                    // Drops characters from the end of that line until the line plus the ellipsis
                    // fits the width.
                    while (widthDiffer) {
                        lineEnd--
                        val subTextViewGet = text.subSequence(lineStart, lineEnd + 1)
                        val subTextView = subTextViewGet.toString()
                        lineWidth = tp.measureText(subTextView)
                        widthDiffer = (width < lineWidth + ellipsisWidth)
                    }
                    val subTextView = text.subSequence(0, lineEnd)
                    // Setting text runs onTextChanged, which resets the size and raises
                    // mNeedsResize. Both are overridden by the steps below.
                    this.text = subTextView.toString() + mEllipsis
                }
            }
        }

        // Apply the fitted size and reapply the stored line spacing,
        // which invalidates the layout as a side effect.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, lowerTextSize)
        setLineSpacing(mSpacingAdd, mSpacingMult)

        // Notify the listener if registered.
        mTextResizeListener?.onTextResized(this, oldTextSize, lowerTextSize)

        // Our job here is done, for now.
        mNeedsResize = false
    }

    /**
     * Resets the text size to the original size
     */
    fun resetTextSize() {
        if (mTextSize > 0) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Do not resize if the view does not have dimensions or there is no text or if mTextSize has not been initialized.
        if (changed or mNeedsResize) {
            // Set the upper text size limit and start the resizing!
            val widthLimit = right - left - compoundPaddingLeft - compoundPaddingRight
            val heightLimit = bottom - top - compoundPaddingBottom - compoundPaddingTop
            autoFitText(widthLimit, heightLimit)
        }
        super.onLayout(changed, left, top, right, bottom)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Only marks the view. The fit runs in the next onLayout.
        if (w != oldw || h != oldh) {
            mNeedsResize = true
        }
    }

    override fun onTextChanged(text: CharSequence, start: Int, before: Int, after: Int) {
        mNeedsResize = true
        // Reset the text size to the original size before the next fit
        resetTextSize()
    }

    /**
     * Keeps copies so that measurement uses the same spacing as the view. Note the argument order:
     * add, then mult.
     */
    override fun setLineSpacing(add: Float, mult: Float) {
        super.setLineSpacing(add, mult)
        mSpacingMult = mult
        mSpacingAdd = add
    }

    /**
     * Set the listener for the text resize
     */
    fun setOnResizeListener(listener: OnResizeListener) {
        mTextResizeListener = listener
    }

    override fun setTextSize(size: Float) {
        super.setTextSize(size)
        mTextSize = getTextSize()
    }

    /**
     * Every size change, including the fit's own, updates the size that resetTextSize restores.
     */
    override fun setTextSize(unit: Int, size: Float) {
        super.setTextSize(unit, size)
        mTextSize = getTextSize()
    }

    /**
     * This is a callback for text resize
     */
    interface OnResizeListener {
        /**
         * @param textView View to be resized!
         * @param oldSize Old text size
         * @param newSize New text size
         */
        fun onTextResized(textView: TextView, oldSize: Float, newSize: Float)
    }

    companion object {
        // Minimum text size for this text view.
        private const val MIN_TEXT_SIZE = 26.0f

        // Maximum text size for this text view.
        private const val MAX_TEXT_SIZE = 500.0f
        private const val BISECTION_LOOP_WATCH_DOG = 30
        private const val mEllipsis = "..."
    }
}
