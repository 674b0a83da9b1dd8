/*
 * Image view whose sizing can be handed to an AbbottPercentage instance. The constructors
 * configure the helper from defaults or XML attributes, and onMeasure asks it for the size on
 * every pass.
 */
package com.renlalio.trident.app.ui.widgets.abbott

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

class AbbottImageView : AppCompatImageView {
    private val abbottPercentage = AbbottPercentage()

    constructor(context: Context) : super(context) {
        abbottPercentage.applyDefaults(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        abbottPercentage.applyAttributes(context, attrs, this)
    }

    /**
     * Calls the two-argument superclass constructor, so the superclass's default style handling
     * stays in place rather than passing a style of 0.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        abbottPercentage.applyAttributes(context, attrs, this)
    }

    /**
     * Normal measuring runs when hasPercentSize() is false. Otherwise setMeasuredDimension must be
     * called here, or View.measure throws. updateLayout and updateContent run after it on each
     * such pass.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (!abbottPercentage.hasPercentSize()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        setMeasuredDimension(abbottPercentage.measureWidth(widthMeasureSpec), abbottPercentage.measureHeight(heightMeasureSpec))
        abbottPercentage.updateLayout(this)
        abbottPercentage.updateContent(this)
    }
}
