/*
 * Wraps a BouncyCastle CCM block cipher around a key and a nonce. The constructor only keeps both
 * arrays as given, without copying them. The mode and block size are chosen through the native
 * init method, and the native transform method turns input bytes into output bytes.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.security;

import app.branorex.Loader;

import org.bouncycastle.crypto.modes.CCMBlockCipher;

public class CryptoAESCCM {

    public static int ENCRYPT;
    public static int DECRYPT;
    public static String TAG;

    private CCMBlockCipher mCipher;
    private int mMode;
    private byte[] mKey;
    private byte[] mNonce;

    private static Object[] $demo$B144f3865(byte[] key, byte[] nonce) {
        return null;
    }

    static {
        Loader.l(955728888);
        $demo$COI();
    }

    private static void $demo$COI() {
    }

    private static void $demo$E144f3865(Object _this, Object state) {
    }

    public CryptoAESCCM(byte[] key, byte[] nonce) {
        $demo$E144f3865(this, $demo$B144f3865(key, nonce));
        mKey = key;
        mNonce = nonce;
    }

    public native boolean init(int mode, int blockSize);

    public native byte[] transform(byte[] input);
}
