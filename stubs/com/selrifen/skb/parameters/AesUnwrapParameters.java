// Stand-in for the secure-key-box SDK (com.selrifen.skb, not in the tree): the padding of an
// AES-CBC key unwrap.
package com.selrifen.skb.parameters;

import com.selrifen.skb.Cipher;

public class AesUnwrapParameters implements WrappingParameters {
    private final Cipher.CbcPadding padding;

    public AesUnwrapParameters(Cipher.CbcPadding padding) {
        this.padding = padding;
    }

    public Cipher.CbcPadding getPadding() {
        return padding;
    }
}
