/*
 * Gathers app private keys, app certificates, app public keys and patch signing keys as static
 * final arrays, plus a static MAX_KEYS count. The arrays are protected, so only this package and
 * subclasses can read them, and their references can't be reassigned after class initialisation.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.security;

import app.branorex.Loader;

public class Libre3SecurityCredentials {

    protected static final byte[][] LIBRE3_APP_PRIVATE_KEYS;
    protected static final String[] LIBRE3_APP_CERTIFICATES;

    protected static final String[] LIBRE3_APP_PUBLIC_KEYS;
    protected static final String[] LIBRE3_PATCH_SIGNING_KEYS;
    public static int MAX_KEYS;

    static {
        LIBRE3_APP_PRIVATE_KEYS = null;
        LIBRE3_APP_CERTIFICATES = null;
        LIBRE3_APP_PUBLIC_KEYS = null;
        LIBRE3_PATCH_SIGNING_KEYS = null;
        Loader.l(1414933443);
        $demo$COI();
    }

    private static void $demo$COI() {
    }
}
