/*
 * Reports a sensor's patch status for a given serial: state, event data, error data, current life
 * count, stackDisconnectReason, appDisconnectReason and a display flag. All eight values are set
 * once by the constructor and read back by getters, and none can change afterwards. toString
 * prints every field, serial number last.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import app.branorex.Loader;

public class MSLibre3PatchStatusEvent extends MSLibre3Event {

    private int patchState;
    private int patchEventData;
    private int patchErrorData;
    private int currentLifeCount;
    private int stackDisconnectReason;
    private int appDisconnectReason;
    private boolean display;
    private String serialNumber;

    static {
        Loader.l(-717358430);
    }


    public String getSerialNumber() {
        return serialNumber;
    }

    public int getPatchState() {
        return patchState;
    }

    public int getPatchEventData() {
        return patchEventData;
    }

    public int getPatchErrorData() {
        return patchErrorData;
    }

    public int getCurrentLifeCount() {
        return currentLifeCount;
    }

    /**
     * Boolean getter named with get rather than is; the event-log event exposes its display flag
     * as needsDisplay instead.
     */
    public boolean getDisplay() {
        return display;
    }

    public int getStackDisconnectReason() {
        return stackDisconnectReason;
    }

    public int getAppDisconnectReason() {
        return appDisconnectReason;
    }

    @Override
    public String toString() {
        return "MSLibre3PatchStatusEvent(patchState=" + patchState + ", patchEventData=" + patchEventData + ", patchErrorData=" + patchErrorData + ", currentLifeCount=" + currentLifeCount + ", stackDisconnectReason=" + stackDisconnectReason + ", appDisconnectReason=" + appDisconnectReason + ", display=" + display + ", serialNumber=" + serialNumber + ")";
    }


    /**
     * serialNumber, declared last, comes first, and the other seven follow declaration order. For
     * example, the fifth argument becomes currentLifeCount and the eighth becomes display. The six
     * ints sit side by side, so a swapped pair compiles silently.
     */
    public MSLibre3PatchStatusEvent(String serialNumber, int patchState, int patchEventData, int patchErrorData,
                                    int currentLifeCount, int stackDisconnectReason, int appDisconnectReason, boolean display) {
        this.serialNumber = serialNumber;
        this.patchState = patchState;
        this.patchEventData = patchEventData;
        this.patchErrorData = patchErrorData;
        this.currentLifeCount = currentLifeCount;
        this.stackDisconnectReason = stackDisconnectReason;
        this.appDisconnectReason = appDisconnectReason;
        this.display = display;
    }
}
