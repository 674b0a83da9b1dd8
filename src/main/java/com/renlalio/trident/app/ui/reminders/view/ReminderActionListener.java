package com.renlalio.trident.app.ui.reminders.view;

import com.renlalio.trident.app.entities.reminders.ReminderEntity;

/**
 * Callbacks for user actions on a reminder; each receives the reminder entity acted on.
 */
public interface ReminderActionListener {

    /**
     * called when user wants to change the enabled state of the reminder
     */
    void onReminderEnabledChanged(boolean enabled, ReminderEntity reminder);


    /**
     * called when user wants to edit the reminder
     */
    void onEditReminder(ReminderEntity reminderEntity);


    /**
     * called when user wants to remove the reminder
     */
    void onDeleteReminder(ReminderEntity reminderEntity);
}
