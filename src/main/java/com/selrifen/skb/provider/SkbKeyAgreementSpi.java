/*
 * Implements JCE key agreement for ECDH and DH on top of the native KeyAgreement objects carried
 * by SKB private keys. engineInit takes the native object from the private key. engineDoPhase
 * turns the peer's Java public key into fixed-width big-endian bytes. engineGenerateSecret(String)
 * computes the secret natively and wraps it as an SkbSecretKey, while both byte-returning forms
 * throw. Calls must come as init, then one doPhase with lastPhase true, then generateSecret.
 */
package com.selrifen.skb.provider;

import com.selrifen.skb.KeyAgreement;
import com.selrifen.skb.SecureData;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.KeyAgreementSpi;
import javax.crypto.SecretKey;
import javax.crypto.interfaces.DHPublicKey;

final class SkbKeyAgreementSpi extends KeyAgreementSpi {



    enum Algo { ECDH, DH }

    private final Algo algorithm;
    /**
     * Byte length of one EC coordinate; set only on the ECDH path of engineInit and needed by
     * engineDoPhase.
     */
    private int ecKeySize;
    private KeyAgreement keyAgreement;
    /**
     * Peer public value in the byte layout passed to computeSecret; engineInit clears it.
     */
    private byte[] peerPublicKey;



    SkbKeyAgreementSpi(String algorithm){
        SkbIntegrity.selfIntegrityChecking();
        // The name matches case-insensitively; any name other than ECDH or DH throws
        // IllegalArgumentException.
        this.algorithm = Algo.valueOf(algorithm.toUpperCase(Locale.ENGLISH));
    }



    @Override
    protected Key engineDoPhase(Key key, boolean lastPhase) throws InvalidKeyException {

        if(this.algorithm == Algo.ECDH && key instanceof java.security.interfaces.ECPublicKey){
            final java.security.spec.ECPoint w = ((java.security.interfaces.ECPublicKey)key).getW();
            final byte[] xb = w.getAffineX().toByteArray();
            final byte[] yb = w.getAffineY().toByteArray();

            // The layout is X then Y, each left-padded to ecKeySize. toByteArray may add a leading
            // sign byte or drop leading zeros, so only the last len bytes are copied,
            // right-aligned. For a 256-bit curve ecKeySize is 32: a 33-byte X loses its sign byte,
            // and a 31-byte Y lands at offset 64 - 31 = 33.
            this.peerPublicKey = new byte[2*this.ecKeySize];
            Arrays.fill(this.peerPublicKey, (byte)0);

            int len = Math.min(this.ecKeySize, xb.length);
            System.arraycopy(xb, xb.length-len, this.peerPublicKey, this.ecKeySize*1-len, len);

            len = Math.min(this.ecKeySize, yb.length);
            System.arraycopy(yb, yb.length-len, this.peerPublicKey, this.ecKeySize*2-len, len);
        }
        else if(this.algorithm == Algo.DH && key instanceof javax.crypto.interfaces.DHPublicKey){
            final DHPublicKey jceKey = (DHPublicKey)key;
            this.peerPublicKey = jceKey.getY().toByteArray();

            // Y is sized to the byte length of the prime, e.g. 256 for a 2048-bit p; a 257-byte
            // value loses its sign byte, and a 255-byte value is shifted right by one with a zero
            // in front.
            int keySize = jceKey.getParams().getP().bitLength() / 8;
            if(this.peerPublicKey.length != keySize){
                byte[] tmp = new byte[keySize];

                int copySize = Math.min(keySize, this.peerPublicKey.length);
                System.arraycopy(this.peerPublicKey, this.peerPublicKey.length - copySize,
                                 tmp, keySize - copySize, copySize);
                this.peerPublicKey = tmp;

                Arrays.fill(tmp, 0, keySize-copySize, (byte)0);
            }
        }
        else {
            throw new InvalidKeyException("Unsupported key class: " + key.getClass());
        }

        // The peer key is already stored when this throws.
        if(!lastPhase)
            throw new IllegalStateException("Intermediate secrets are not supported!");

        // A two-party agreement yields no intermediate key.
        return null;
    }

    @Override
    protected int engineGenerateSecret(byte[] sharedSecret, int offset) {
        throw new UnsupportedOperationException("Plain keys not supported");
    }

    @Override
    protected SecretKey engineGenerateSecret(String algorithm) {
        try {
            final SecureData secretData = this.keyAgreement.computeSecret(this.peerPublicKey, 0);
            // The requested name must exactly match an SkbSlicing.Algo constant; an unknown name
            // surfaces as RuntimeException.
            final SkbSlicing.Algo slicing = SkbSlicing.Algo.valueOf(algorithm);
            final SecureData slicedSecret = SkbSlicing.adjustSecureData(slicing, secretData);

            return new SkbSecretKey(SkbSlicing.getAlgoTypeStr(slicing), slicedSecret);
        }
        catch(Exception e){
            throw new RuntimeException("Failed to generate secret", e);
        }
    }

    @Override
    protected byte[] engineGenerateSecret() {
        throw new UnsupportedOperationException("Plain keys not supported");
    }

    @Override
    protected void engineInit(Key key, SecureRandom random) throws InvalidKeyException {
        if(this.algorithm == Algo.ECDH && key instanceof SkbEcdhPrivateKey){
            final SkbEcdhPrivateKey skbKey = (SkbEcdhPrivateKey)key;
            this.keyAgreement = skbKey.getKeyAgreement();
            // Bits rounded up to whole bytes, e.g. 521 becomes 66 and 256 becomes 32.
            this.ecKeySize = (skbKey.getKeySize()+7)/8;
        }
        else if(this.algorithm == Algo.DH && key instanceof SkbDhPrivateKey){
            final SkbDhPrivateKey skbKey = (SkbDhPrivateKey)key;
            this.keyAgreement = skbKey.getKeyAgreement();
        }
        else {
            throw new InvalidKeyException("Unsupported key class: " + key.getClass());
        }

        // Drops any peer key from an earlier agreement.
        this.peerPublicKey = null;
    }

    @Override
    protected void engineInit(Key key, AlgorithmParameterSpec params,
                              SecureRandom random) {
        throw new UnsupportedOperationException();
    }
}
