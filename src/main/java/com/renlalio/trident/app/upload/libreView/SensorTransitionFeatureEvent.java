/*
 * Event holding an integer status fixed at construction and read back through getStatus.
 */
package com.renlalio.trident.app.upload.libreView;

public final class SensorTransitionFeatureEvent extends LVEvent {

    private final int status;

    public SensorTransitionFeatureEvent(int status) {
        super();
        this.status = status;
    }

    public final int getStatus() {
        return status;
    }
}
