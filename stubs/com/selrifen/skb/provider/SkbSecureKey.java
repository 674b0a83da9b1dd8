// Stand-in for the secure-key-box SDK's JCA provider layer (com.selrifen.skb.provider; the tree holds
// only its cipher and key-agreement adapters): a JCA key whose material stays in the SDK's
// SecureData; it has no encoded form.
package com.selrifen.skb.provider;

import com.selrifen.skb.SecureData;

import java.security.Key;

public abstract class SkbSecureKey implements Key {
    private final String algorithm;
    private final SecureData secureData;

    SkbSecureKey(String algorithm, SecureData secureData) {
        this.algorithm = algorithm;
        this.secureData = secureData;
    }

    public SecureData getSecureData() {
        return secureData;
    }

    /** Size of the key material in bytes. */
    public int getSize() {
        return secureData.getSize();
    }

    @Override
    public String getAlgorithm() {
        return algorithm;
    }

    @Override
    public String getFormat() {
        return null;
    }

    @Override
    public byte[] getEncoded() {
        return null;
    }
}
