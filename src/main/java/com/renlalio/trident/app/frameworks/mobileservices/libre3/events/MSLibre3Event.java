/*
 * An event type for the flow controller whose setDevice override returns the same object typed as
 * MSLibre3Event, so calls can be chained.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import com.renlalio.trident.app.frameworks.mobileservices.MSDevice;
import com.renlalio.trident.app.frameworks.stateflowcontroller.FlowEvent;

import app.branorex.Loader;

public class MSLibre3Event extends FlowEvent{
    static {
        Loader.l(-1825295988);
    }

    @Override
    public MSLibre3Event setDevice(MSDevice device) {
        super.setDevice(device);
        return this;
    }
}
