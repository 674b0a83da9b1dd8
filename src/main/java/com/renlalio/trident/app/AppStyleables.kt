package com.renlalio.trident.app

import com.freestylelibre3.app.de.R

/**
 * The attribute arrays of the app's custom views, as aapt generates them from
 * res/values/attrs.xml into R.styleable.
 */
object AppStyleables {
    @JvmField val MPChart: IntArray = R.styleable.MPChart
    @JvmField val FractionView: IntArray = R.styleable.FractionView
    @JvmField val AutoSizeTextView: IntArray = R.styleable.AutoSizeTextView
    @JvmField val LightBarView: IntArray = R.styleable.LightBarView
    @JvmField val CountDownTextView: IntArray = R.styleable.CountDownTextView
    @JvmField val GlucoseTrendView: IntArray = R.styleable.GlucoseTrendView
    @JvmField val LogbookItemView: IntArray = R.styleable.LogbookItemView
}
