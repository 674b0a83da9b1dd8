/*
 * Public-field record of patch status: state, life counts, error and event data, event index and
 * total, and the two disconnect reasons.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3;

public class ABT_PatchStatus {
    public int patchState;
    public int lifeCount;
    public int errorData;
    public int eventData;
    public int index;
    public int totalEvents;
    public int currentLifeCount;
    public int stackDisconnectReason;
    public int appDisconnectReason;
}
