/*
 * Fetches the latest glucose record, using a new repository on each call.
 */
package com.renlalio.trident.app.ui.home.view

import com.renlalio.trident.app.database.GlucoseReadingRepository
import app.glucose2.GlucoseRecord

internal class CurrentGlucoseLoader {
    suspend fun load(): GlucoseRecord? {
        return GlucoseReadingRepository().getLatestReading()
    }
}
