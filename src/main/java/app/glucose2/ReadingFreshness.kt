/*
 * Treats a snapshot as recent when its time is now or later, or under 300,000 ms old.
 */
package app.glucose2

import java.util.Date
import kotlin.math.abs

const val maxWaitTime = 5 * 60 * 1000L
val GlucoseSnapshot.isRecent: Boolean
    get() {
        return Date().time <= this.readingTimeUTC.time || abs(Date().time - this.readingTimeUTC.time) < maxWaitTime
    }
