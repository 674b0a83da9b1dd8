package com.renlalio.trident.app.views.charts

/**
 * This value rounded to the given decimals, as roundTo(number, decimals) does.
 */
fun Double.roundTo(decimals: Int): Double = roundTo(this, decimals)
