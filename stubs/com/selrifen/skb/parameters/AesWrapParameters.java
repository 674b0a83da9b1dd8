// Stand-in for the secure-key-box SDK (com.selrifen.skb, not in the tree): the IV of an AES-CBC
// key wrap.
package com.selrifen.skb.parameters;

public class AesWrapParameters implements WrappingParameters {
    private final byte[] iv;

    public AesWrapParameters(byte[] iv) {
        this.iv = iv.clone();
    }

    public byte[] getIv() {
        return iv.clone();
    }
}
