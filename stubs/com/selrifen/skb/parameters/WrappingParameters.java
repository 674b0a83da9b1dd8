// Stand-in for the secure-key-box SDK (com.selrifen.skb, not in the tree): the type of the
// parameters of a key wrap or unwrap.
package com.selrifen.skb.parameters;

public interface WrappingParameters {
}
