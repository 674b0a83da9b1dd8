/*
 * Holds an error message string, fixed at construction and returned by getErrorString.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import app.branorex.Loader;

public class MSLibre3WriteErrorEvent extends MSLibre3Event {

    private String errorString;

    private static Object[] $demo$Bac62776f(String errorString) {
        return null;
    }

    static {
        Loader.l(864230386);
    }

    private static void $demo$Eac62776f(Object _this, Object state) {
    }

    public MSLibre3WriteErrorEvent(String errorString) {
        super();
        $demo$Eac62776f(this, $demo$Bac62776f(errorString));
        this.errorString = errorString;
    }

    public String getErrorString() {
        return errorString;
    }

    /**
     * Concatenation turns a null errorString into the text null, giving
     * MSLibre3WriteErrorEvent(errorString=null).
     */
    public String toString() {
        return "MSLibre3WriteErrorEvent(errorString=" + errorString + ")";
    }
}
