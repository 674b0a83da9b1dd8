/*
 * Groups four static native elliptic-curve helpers. They turn raw X and Y bytes into an
 * ECPublicKey for the given curve parameters, convert raw R and S signature bytes into an ECDSA
 * signature, check such a signature against a message, and make a nonce of a requested size.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.security;

import app.branorex.Loader;

import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;

public class BCSecurityLib {

    private static String TAG;

    private static String SECURE_RANDOM_ALGORITHM;

    public native static ECPublicKey createECPublicKeyFromXY(ECParameterSpec ecSpecP256r1, byte[] publicKeyXY);

    public native static byte[] generateNonce(int nonceSize);

    public native static byte[] getECDSASignatureFromRS(byte[] signatureRSBytes);

    public native static boolean verifyECDSA(ECPublicKey ecPublicKey, byte[] message, byte[] sigBytes);

    static {
        Loader.l(1151903708);
        $demo$COI();
    }

    private static void $demo$COI() {
    }
}
