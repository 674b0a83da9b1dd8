package com.renlalio.trident.app.frameworks.mobileservices;

import com.renlalio.trident.app.frameworks.eventbus.Event;

/**
 * Base class for all events from the library to the application.
 */
public class MSEvent extends Event {

    /**
     * Device instance.
     */
    private MSDevice mDevice;

    /**
     * Gets device instance for this event.
     * @return Device instance.
     */
    public final MSDevice getDevice() {
        return mDevice;
    }

    /**
     * Gets formatted string of this event
     * @return Event name
     */
    public String getFormattedText() {
        // Uses the runtime class, so a subclass reports its own simple name.
        return getClass().getSimpleName();
    }

    /**
     * Gets the event name.
     * @return Event name
     */
    public String getName() {
        return getClass().getSimpleName();
    }


    /**
     * Sets the device for which this event is for.
     * @param device  Device instance
     * @return The event instance.
     */
    public MSEvent setDevice(MSDevice device) {
        // Returns this so creation and setup can be chained, as in new
        // MSUnPairDeviceEvent().setDevice(device).
        mDevice = device;
        return this;
    }

    /**
     * Gets string representation of the event
     * @return Event name, device type and device address
     */
    @Override
    public String toString() {
        // Dereferences mDevice, so calling this before setDevice with a non-null device throws
        // NullPointerException.
        return getClass().getSimpleName() + "," + mDevice.getDeviceType() + "," + mDevice.getAddress();
    }
}
