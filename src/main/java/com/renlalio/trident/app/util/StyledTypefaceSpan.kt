/*
 * Draws and measures spanned text with a fixed Typeface, and imitates any bold or italic style
 * that the old paint had but the new typeface lacks. Both draw and measure go through
 * applyTypeface, so the measured width matches the drawn text.
 */
package com.renlalio.trident.app.util

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

class StyledTypefaceSpan(family: String, private val newType: Typeface) : TypefaceSpan(family) {

    private fun applyTypeface(paint: Paint, typeface: Typeface) {
        val oldStyle = paint.typeface?.style ?: 0
        // Keeps the style bits present in the old typeface but missing from the new one. For
        // example, an old BOLD_ITALIC (3) with a new BOLD (1) gives 2, so only italic is emulated,
        // by skewing.
        val fake = oldStyle and typeface.style.inv()
        if ((fake and Typeface.BOLD) != 0) {
            paint.isFakeBoldText = true
        }
        if ((fake and Typeface.ITALIC) != 0) {
            paint.textSkewX = -0.25f
        }
        paint.typeface = typeface
    }

    override fun updateDrawState(ds: TextPaint) {
        applyTypeface(ds, newType)
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyTypeface(paint, newType)
    }
}
