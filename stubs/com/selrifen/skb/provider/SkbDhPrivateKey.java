// Stand-in for the secure-key-box SDK's JCA provider layer (com.selrifen.skb.provider; the tree holds
// only its cipher and key-agreement adapters): a DH private key (see SkbKeyAgreementSpi).
package com.selrifen.skb.provider;

import com.selrifen.skb.Engine;
import com.selrifen.skb.KeyAgreement;
import com.selrifen.skb.SecureData;

import java.security.GeneralSecurityException;

public class SkbDhPrivateKey extends SkbPrivateKey {
    public SkbDhPrivateKey(SecureData secureData) {
        super("DH", secureData);
    }

    public KeyAgreement getKeyAgreement() {
        try {
            return Engine.createKeyAgreement(getSecureData());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
