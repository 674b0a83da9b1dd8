/*
 * Alarm-framework event carrying a list of cleared alarm identifiers, which stays null until a
 * caller assigns it.
 */
package com.renlalio.trident.app.frameworks.alarms.events;

import java.util.List;

public class AMAlarmReset extends AMEvent {

    public List<Integer> clearedAlarms = null;

    public AMAlarmReset() {
        super();
    }
}
