/*
 * NumberPicker subclass that sets the text size of each EditText child as it is added, whichever
 * addView overload is used, so the number input field takes its size from an integer resource.
 */
package com.renlalio.trident.app.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.NumberPicker
import com.freestylelibre3.app.de.R

/**
 * Hack to set font size for [NumberPicker].
 */

open class BetterNumberPicker : NumberPicker {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Non-EditText children are left alone; the integer goes through setTextSize(Float), which
     * TextView reads as scaled pixels.
     */
    private fun setNumberPickerTextSize(view: View) {
        if (view is EditText) {
            view.setTextSize(resources.getInteger(R.integer.text_size_number_picker_dp).toFloat())
        }
    }

    override fun addView(child: View) {
        super.addView(child)
        setNumberPickerTextSize(child)
    }

    override fun addView(child: View, index: Int, params: android.view.ViewGroup.LayoutParams) {
        super.addView(child, index, params)
        setNumberPickerTextSize(child)
    }

    override fun addView(child: View, params: android.view.ViewGroup.LayoutParams) {
        super.addView(child, params)
        setNumberPickerTextSize(child)
    }
}
