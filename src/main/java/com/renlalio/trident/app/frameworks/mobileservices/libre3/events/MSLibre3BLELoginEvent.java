/*
 * Event with no fields. Its toString returns a fixed label, since there is no state to print.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import app.branorex.Loader;

public class MSLibre3BLELoginEvent extends MSLibre3Event {

    static {
        Loader.l(-441928645);
    }

    public MSLibre3BLELoginEvent()
    {
      // no op
    }

    @Override
    public String toString() {
        return "MSLibre3BLELoginEvent()";
    }
}
