package com.renlalio.trident.app.startup;

import java.util.Date;

/**
 * newDate is a mutable Date, so an implementation that stores it shares the caller's object.
 */
public interface TimeChangeListener {
    
    /**
     * Called when the time changes.
     */
    public void onTimeChanged(@org.jetbrains.annotations.NotNull()
    Date newDate, int idOfCaller);
}
