/*
 * A per-device record that callers update as events arrive and read back as text. setLastEvent
 * timestamps the event and bumps the counter, setFlowState records the controller state
 * separately, and toString formats all of it.
 */
package com.renlalio.trident.app.frameworks.stateflowcontroller;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Holds the flow state, the last event and the event count of a device.
 */
public class ActivityFlowInformation {
    public static final String DATEFORMAT_MM_DD_HH_MM_SS = "MM/dd HH:mm:ss";

    final String mDeviceName;
    FlowControllerState mFlowState;
    long mEventCount;
    FlowEvent mLastEvent;
    Calendar mLastEventDate;

    public ActivityFlowInformation(String deviceName) {
        mDeviceName = deviceName;
        mEventCount = 0;
        mLastEvent = null;
        mLastEventDate = null;
    }

    public long getEventCount() {
        return mEventCount;
    }

    public FlowControllerState getFlowState() {
        return mFlowState;
    }

    public FlowEvent getLastEvent() {
        return mLastEvent;
    }

    public Calendar getLastEventDate() {
        return mLastEventDate;
    }

    public void setFlowState(FlowControllerState flowState) {
        mFlowState = flowState;
    }

    /**
     * Each call counts one event and takes the current local time, so the date reflects when the
     * record was updated, not when the event was created.
     */
    public void setLastEvent(FlowEvent lastEvent) {
        this.mLastEvent = lastEvent;
        mLastEventDate = Calendar.getInstance();
        ++mEventCount;
    }

    @Override
    public String toString() {
        // Until the first setLastEvent the report is just No data; after it the flow state is read
        // as well, so setFlowState is expected to have been called by then.
        if (mLastEventDate == null) {
            return "No data";
        } else {
            // SimpleDateFormat keeps mutable state, so building one per call avoids sharing it
            // between threads; Locale.US fixes the digits and separators.
            DateFormat df = new SimpleDateFormat(DATEFORMAT_MM_DD_HH_MM_SS, Locale.US);
            return "Device      : " + mDeviceName + "\n" +
                    "Event Count : " + mEventCount + "\n" +
                    "Event       : " + mLastEvent.getName() + "\n" +
                    "State       : " + mFlowState.toString() + "\n" +
                    "Last Event  : " + df.format(mLastEventDate.getTime());
        }
    }
}
