package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import app.branorex.Loader;

/**
 * Holds state, event, error and two disconnect reasons as raw ints, all fixed at construction.
 */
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


    public native String getSerialNumber();

    public native int getPatchState();

    public native int getPatchEventData();

    public native int getPatchErrorData();

    public native int getCurrentLifeCount();

    public native boolean getDisplay();

    public native int getStackDisconnectReason();

    public native int getAppDisconnectReason();

    @Override
    public native String toString();


    /**
     * Eight positional values, six of them ints. A swapped pair compiles and goes unnoticed.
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
        // display is stored as given; nothing here derives it from the other values.
        this.display = display;
    }
}
