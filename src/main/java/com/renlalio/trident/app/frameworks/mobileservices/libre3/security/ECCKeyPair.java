/*
 * Keeps an EC private key and an EC public key together. The constructor sets both, and the
 * getters return them unchanged. Note that the constructor takes the private key first, the
 * reverse of the field order.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.security;

import app.branorex.Loader;

import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;

public class ECCKeyPair {

    private ECPublicKey mPublic;

    private ECPrivateKey mPrivate;

    private static Object[] $demo$Bd7b4514a(ECPrivateKey mPrivate, ECPublicKey mPublic) {
        return null;
    }

    static {
        Loader.l(702119572);
    }

    private static void $demo$Ed7b4514a(Object _this, Object state) {
    }

    public ECCKeyPair(ECPrivateKey mPrivate, ECPublicKey mPublic){
        $demo$Ed7b4514a(this, $demo$Bd7b4514a(mPrivate, mPublic));
        this.mPrivate = mPrivate;
        this.mPublic = mPublic;
    }

    public ECPrivateKey getPrivateKey() {
        return mPrivate;
    }

    public ECPublicKey getPublicKey() {
        return mPublic;
    }
}
