/*
 * Loads the note matching the latest glucose reading, or null.
 */
package com.renlalio.trident.app.ui.home.view

import com.renlalio.trident.app.database.managers.NotesManager
import com.renlalio.trident.app.entities.NotesEntity

internal class NotesEntityLoader {
    suspend fun load(): NotesEntity? = NotesManager.getNoteMatchingLatestGlucose()
}
