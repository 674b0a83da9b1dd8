/*
 * Declares the byte-array cryptographic operations a crypto library must provide: encryption and
 * decryption with an IV, ephemeral key and ECDH setup, certificate exchange and authorization-key
 * work. Libre3SKBCryptoLib is one implementation.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.security;

public abstract interface ILibre3CryptoLib {

    public abstract byte[] decrypt(byte[] iv_enc, byte[] ct);

    public abstract byte[] encrypt(byte[] iv_enc, byte[] ct);

    public abstract byte[] exportAuthorizationKey();

    public abstract byte[] generateEphemeralKeys();

    public abstract boolean generateKAuth(byte[] serialNumberData);

    public abstract byte[] getAppCertificate();

    public abstract boolean initECDH(byte[] patchEphemeral, int securityVersion);

    public abstract boolean setPatchCertificate(byte[] patchCertificate);
}
