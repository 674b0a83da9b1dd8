// Stand-in for the secure-key-box SDK's JCA provider layer (com.selrifen.skb.provider; the tree holds
// only its cipher and key-agreement adapters): a secret key held by the SDK.
package com.selrifen.skb.provider;

import com.selrifen.skb.SecureData;

import javax.crypto.SecretKey;

public class SkbSecretKey extends SkbSecureKey implements SecretKey {
    public SkbSecretKey(String algorithm, SecureData secureData) {
        super(algorithm, secureData);
    }
}
