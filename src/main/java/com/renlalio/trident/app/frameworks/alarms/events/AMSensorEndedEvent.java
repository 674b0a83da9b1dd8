/*
 * Alarm event for a sensor session that has ended, built by one of three constructors that each
 * fill only one field: an integer reason, an early-ended flag or a serial number. The other fields
 * keep their defaults, so endedEarly and serialNumber may be null and endedReason may be 0.
 * toString prints whatever is present, for example "null Ended Early: true" when only the flag was
 * given.
 */
package com.renlalio.trident.app.frameworks.alarms.events;

public class AMSensorEndedEvent extends AMEvent {

    public int endedReason;
    private Boolean endedEarly;
    private String serialNumber;

    public AMSensorEndedEvent(int reason) {
        super();
        this.endedReason = reason;
    }

    public AMSensorEndedEvent(Boolean endedEarly) {
        super();
        this.endedEarly = endedEarly;
    }

    public AMSensorEndedEvent(String serialNumber) {
        super();
        this.serialNumber = serialNumber;
    }

    public Boolean getEndedEarly() {
        return endedEarly;
    }

    /**
     * endedReason is also public, so it can be changed here or directly on the field.
     */
    public void setEndedReason(int reason) {
        this.endedReason = reason;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    @Override
    public String toString() {
        return serialNumber + " Ended Early: " + endedEarly;
    }
}
