/*
 * Pairs a chart x position with the notes drawn at it.
 */
package com.renlalio.trident.app.views.charts

import com.renlalio.trident.app.entities.NotesEntity

data class NoteCluster(val x: Double, val notes: List<NotesEntity>) {
    override fun toString() = "NoteGroup(x=$x, notes=$notes)"
}
