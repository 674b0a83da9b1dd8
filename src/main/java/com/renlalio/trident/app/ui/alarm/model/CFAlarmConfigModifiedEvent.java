/*
 * Event subtype of MSLibre3Event that carries the integer type of the alarm whose configuration
 * changed. The type can be reassigned after construction.
 */
package com.renlalio.trident.app.ui.alarm.model;

import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3Event;

public final class CFAlarmConfigModifiedEvent extends MSLibre3Event {
	private int alarmType;

	public CFAlarmConfigModifiedEvent(int alarmType) {
		this.alarmType = alarmType;
	}

	public final int getAlarmType() {
		return this.alarmType;
	}

	public final void setAlarmType(int alarmType) {
		this.alarmType = alarmType;
	}
}
