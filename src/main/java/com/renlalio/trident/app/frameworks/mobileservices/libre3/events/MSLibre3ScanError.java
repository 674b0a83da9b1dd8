/*
 * Carries an integer reason code that the constructor stores and getReasonCode returns; because
 * the field is private and has no setter, the code can't change after construction.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import app.branorex.Loader;

public class MSLibre3ScanError extends MSLibre3Event {

    private int reasonCode;

    private static Object[] $demo$B9c93c188(int reasonCode) {
        return null;
    }

    static {
        Loader.l(-86259247);
    }

    private static void $demo$E9c93c188(Object _this, Object state) {
    }

    public MSLibre3ScanError(int reasonCode) {
        super();
        $demo$E9c93c188(this, $demo$B9c93c188(reasonCode));
        this.reasonCode = reasonCode;
    }

    public int getReasonCode() {
        return reasonCode;
    }
}
