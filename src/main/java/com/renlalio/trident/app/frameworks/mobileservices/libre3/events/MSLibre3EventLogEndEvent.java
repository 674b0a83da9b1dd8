/*
 * Carries one package-private int status, set by the constructor and returned by getStatus.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import app.branorex.Loader;

public class MSLibre3EventLogEndEvent extends MSLibre3Event {
    int status;

    static {
        Loader.l(-289926416);
    }

    public MSLibre3EventLogEndEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

}
