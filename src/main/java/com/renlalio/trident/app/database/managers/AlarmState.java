/*
 * Lists the lifecycle states of an alarm. Each state carries a fixed integer code from 0 to 8, in
 * declaration order, which getRawValue returns.
 */
package com.renlalio.trident.app.database.managers;

public enum AlarmState {
    ALARM_STATE_INACTIVE(0),
    ALARM_STATE_PRESENTED(1),
    ALARM_STATE_EVALUATION(2),
    ALARM_STATE_SNOOZED(3),
    ALARM_STATE_DISMISSED(4),
    ALARM_STATE_PENDING_REMOVAL(5),
    ALARM_STATE_AUTO_DISMISSED(6),
    ALARM_STATE_USER_CLEARED(7),
    ALARM_STATE_PRESENTED_AND_USER_CLEARED(8);

    private int rawValue;

    AlarmState(int state) {
        rawValue = state;
    }

    public final int getRawValue() {
        return rawValue;
    }
}
