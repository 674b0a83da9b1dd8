/*
 * Wraps a single integer error code, set once by the constructor and read back through
 * getErrorCode.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import app.branorex.Loader;

public class MSLibre3SecurityErrorEvent extends MSLibre3Event {

    private int errorCode;

    private static Object[] $demo$B38f66627(int errorCode) {
        return null;
    }

    static {
        Loader.l(-210743008);
    }

    private static void $demo$E38f66627(Object _this, Object state) {
    }

    public  MSLibre3SecurityErrorEvent(int errorCode) {
            super();
            $demo$E38f66627(this, $demo$B38f66627(errorCode));
            this.errorCode = errorCode;
    }

    /**
     * For example, errorCode 7 gives the text MSLibre3SecurityErrorEvent(errorCode=7).
     */
    public String toString() {
        return "MSLibre3SecurityErrorEvent(errorCode=" + errorCode + ")";
    }

    public int getErrorCode() {
        return errorCode;
    }
}
