/*
 * Implements ISecurityContext with native encrypt and decrypt methods. It also adds a public
 * native transform that takes a mode, a count-and-nonce array, and both clear-text and cipher-text
 * arrays. The constructor stores the key and nonce arrays by reference, so each instance carries
 * its own key, nonce and outCryptoSequence.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.security;

import app.branorex.Loader;

public class Libre3BCSecurityContext implements ISecurityContext {

    protected static final byte[][] packetDescriptor;
    private static int COUNTER_SIZE;
    private static int DESCRIPTOR_SIZE;
    private static int KEY_LENGTH;
    private static int NONCE_SIZE;
    private static int SEQUENCE_MAX;
    private static int STARTING_CRYPTO_SEQUENCE;

    private byte[] iv_enc;
    private byte[] key;
    private int NONCE_COUNTER_OFFSET;
    private int NONCE_IV_OFFSET;
    private int NONCE_PACKET_DESCRIPTOR_OFFSET;
    private byte[] nonce;

    private int outCryptoSequence;

    private static Object[] $demo$B08ee2431(byte[] key, byte[] nonce) {
        return null;
    }

    static {
        packetDescriptor = null;
        Loader.l(1593973714);
        $demo$COI();
    }

    private static void $demo$COI() {
    }

    private static void $demo$E08ee2431(Object _this, Object state) {
    }

    public Libre3BCSecurityContext(byte[] key, byte[] nonce){
        $demo$E08ee2431(this, $demo$B08ee2431(key, nonce));
        this.key = key;
        this.nonce = nonce;
    }

    public native byte[] decrypt(int packetType, byte[] cipherText);

    public native byte[] encrypt(int packetType, byte[] clearText);

    /**
     * transform is not part of ISecurityContext, so code that holds only the interface type can't
     * call it.
     */
    public native byte[] transform(int mode, byte[] countNonce, byte[] clearText, byte[] cipherText);
}
