// Stand-in for the secure-key-box SDK's JCA provider layer (com.selrifen.skb.provider; the tree holds
// only its cipher and key-agreement adapters): a private key held by the SDK.
package com.selrifen.skb.provider;

import com.selrifen.skb.SecureData;

import java.security.PrivateKey;

public class SkbPrivateKey extends SkbSecureKey implements PrivateKey {
    public SkbPrivateKey(String algorithm, SecureData secureData) {
        super(algorithm, secureData);
    }
}
