// Stand-in for the secure-key-box SDK's JCA provider layer (com.selrifen.skb.provider; the tree holds
// only its cipher and key-agreement adapters): an EC private key for ECDH (see SkbKeyAgreementSpi).
package com.selrifen.skb.provider;

import com.selrifen.skb.Engine;
import com.selrifen.skb.KeyAgreement;
import com.selrifen.skb.SecureData;

import java.security.GeneralSecurityException;

public class SkbEcdhPrivateKey extends SkbPrivateKey {
    private final int keySize;

    /** keySize: the curve's field size in bits (256 for P-256). */
    public SkbEcdhPrivateKey(SecureData secureData, int keySize) {
        super("EC", secureData);
        this.keySize = keySize;
    }

    public KeyAgreement getKeyAgreement() {
        try {
            return Engine.createKeyAgreement(getSecureData());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getKeySize() {
        return keySize;
    }
}
