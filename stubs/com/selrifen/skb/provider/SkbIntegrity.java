// Stand-in for the secure-key-box SDK's JCA provider layer (com.selrifen.skb.provider; the tree holds
// only its cipher and key-agreement adapters): the SDK's self-check of its own code. The stand-in has
// no protected binary to check, so the check does nothing.
package com.selrifen.skb.provider;

final class SkbIntegrity {
    private SkbIntegrity() {
    }

    static void selfIntegrityChecking() {
    }
}
