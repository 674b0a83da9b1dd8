/*
 * Holds a chart view model together with the selected glucose record, the selected note and a day
 * count, all supplied to the constructor. No method changes them after construction. Getters
 * return the day count, the selected scan and the view model; the selected note has no getter.
 */
package com.renlalio.trident.app.views.charts;

import app.glucose2.GlucoseRecord;
import com.renlalio.trident.app.entities.NotesEntity;

public final class ChartScreenState {
    private int daysOfData;
    private GlucoseRecord selectedScan;
    private NotesEntity selectedNote;
    /**
     * Final, so the view model reference cannot be swapped after construction.
     */
    private final ChartViewModel viewModel;

    /**
     * Each argument is stored as given, with no null or range checks, so selectedScan and
     * selectedNote may be null if the caller passes null.
     */
    public ChartScreenState(ChartViewModel viewModel, GlucoseRecord selectedScan, NotesEntity selectedNote,
                            int daysOfData) {
        this.viewModel = viewModel;
        this.selectedScan = selectedScan;
        this.selectedNote = selectedNote;
        this.daysOfData = daysOfData;
    }

    public final int getDaysOfData() {
        return this.daysOfData;
    }

    public final GlucoseRecord getSelectedScan() {
        return this.selectedScan;
    }

    public final ChartViewModel getViewModel() {
        return this.viewModel;
    }
}
