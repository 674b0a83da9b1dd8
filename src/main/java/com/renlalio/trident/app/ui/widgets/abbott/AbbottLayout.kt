/*
 * Overrides both the measuring and the placement of ConstraintLayout, so child constraints do not
 * decide where children go. onMeasure first lets the superclass measure, then measures every child
 * again and sizes the container from the summed child sizes. onLayout then walks the children in
 * index order and places each one below the previous one, using the measured sizes from that pass.
 */
package com.renlalio.trident.app.ui.widgets.abbott

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import kotlin.math.max

/**
 * ConstraintLayout that stacks its children vertically,
 * like a vertical LinearLayout.
 */
class AbbottLayout : ConstraintLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Each child sits at the left padding plus its left margin. The running offset grows by each
     * child's top margin, measured height and bottom margin, whatever its visibility. For example,
     * with paddingTop 8, a first child with topMargin 4, height 50 and bottomMargin 6 spans 12 to
     * 62, and a second child with topMargin 2 starts at 8 + 60 + 2 = 70.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val paddingTop = paddingTop
        val paddingLeft = paddingLeft
        if (childCount > 0) {
            var currentTopPadding = 0
            for (childIndex in 0 until childCount) {
                val childView = getChildAt(childIndex)
                // ConstraintLayout.LayoutParams extends MarginLayoutParams, so this cast holds for
                // params made by this layout; any other params type throws ClassCastException.
                val lp = childView.layoutParams as ViewGroup.MarginLayoutParams
                childView.layout(
                    paddingLeft + lp.leftMargin,
                    paddingTop + currentTopPadding + lp.topMargin,
                    paddingLeft + lp.leftMargin + childView.measuredWidth,
                    paddingTop + currentTopPadding + lp.topMargin + childView.measuredHeight)
                currentTopPadding += lp.topMargin + childView.measuredHeight + lp.bottomMargin
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The superclass result stands when there are no children. Otherwise each child is
        // measured again with no space counted as used, so each child may take the whole parent
        // spec.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (childCount > 0) {
            var totalWidth = 0
            var totalHeight = 0
            for (childIndex in 0 until childCount) {
                val childView = getChildAt(childIndex)
                val lp = childView.layoutParams as ViewGroup.MarginLayoutParams
                measureChildWithMargins(childView,
                                        widthMeasureSpec, 0,
                                        heightMeasureSpec, 0)
                totalWidth += childView.measuredWidth + lp.leftMargin + lp.rightMargin
                totalHeight += childView.measuredHeight + lp.topMargin + lp.bottomMargin
            }

            totalWidth += paddingLeft + paddingRight
            totalHeight += paddingTop + paddingBottom
            totalWidth = max(totalWidth, suggestedMinimumWidth)
            totalHeight = max(totalHeight, suggestedMinimumHeight)
            // resolveSize fits each total to its spec. Under AT_MOST 300, a total of 340 becomes
            // 300; under EXACTLY, the spec size wins; under UNSPECIFIED, the total stands.
            setMeasuredDimension(View.resolveSize(totalWidth, widthMeasureSpec),
                                 View.resolveSize(totalHeight, heightMeasureSpec))
        }
    }
}
