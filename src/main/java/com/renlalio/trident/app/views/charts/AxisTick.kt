package com.renlalio.trident.app.views.charts

/**
 * One axis tick: its position on the axis (time in ms or glucose value) and whether it is a major
 * tick (drawn with a label and a longer mark).
 */
class AxisTick(value: Long, showTick: Boolean) {
    val position: Float = value.toFloat()
    val isMajor: Boolean = showTick
}
