/*
 * Exposes one static method that accepts a sorted set of notes entities, a list of glucose records
 * and a createScans flag.
 */
package com.renlalio.trident.app.util;

import app.glucose2.GlucoseRecord;
import com.renlalio.trident.app.entities.NotesEntity;

import java.util.List;
import java.util.SortedSet;

public class NotesScanMerger {
    public static void mergeNotesIntoScans(
            final SortedSet<NotesEntity> notes, final List<GlucoseRecord> glucoseRecords,
            boolean createScans) {
    }
}
