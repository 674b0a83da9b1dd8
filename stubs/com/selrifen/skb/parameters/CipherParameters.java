// Stand-in for the secure-key-box SDK (com.selrifen.skb, not in the tree): the type of the extra
// parameters a cipher is made with. No stand-in cipher reads any.
package com.selrifen.skb.parameters;

public interface CipherParameters {
}
