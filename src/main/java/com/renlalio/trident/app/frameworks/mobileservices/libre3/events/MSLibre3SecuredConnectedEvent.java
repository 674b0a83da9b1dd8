/*
 * A connected-event subtype that adds nothing: its constructor passes all four arguments unchanged
 * to MSLibre3ConnectedEvent.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import java.util.Date;

public class MSLibre3SecuredConnectedEvent extends MSLibre3ConnectedEvent {

    public MSLibre3SecuredConnectedEvent(Date localTime, String serialNumber, String name, int connectionHandle) {
        super(localTime, serialNumber, name, connectionHandle);
    }
}
