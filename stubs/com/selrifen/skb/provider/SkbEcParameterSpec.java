// Stand-in for the secure-key-box SDK's JCA provider layer (com.selrifen.skb.provider; the tree holds
// only its cipher and key-agreement adapters): ECC parameters handed to a cipher.
package com.selrifen.skb.provider;

import com.selrifen.skb.parameters.CipherParameters;

import java.security.spec.AlgorithmParameterSpec;

public class SkbEcParameterSpec implements AlgorithmParameterSpec {
    private final CipherParameters eccParameters;

    public SkbEcParameterSpec(CipherParameters eccParameters) {
        this.eccParameters = eccParameters;
    }

    public CipherParameters getEccParameters() {
        return eccParameters;
    }
}
