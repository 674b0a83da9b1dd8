// Stand-in for the secure-key-box SDK's JCA provider layer (com.selrifen.skb.provider; the tree holds
// only its cipher and key-agreement adapters): fits key material to the key it becomes: an AES or
// DES key takes the first bytes of longer material (an unwrapped block, a shared secret).
package com.selrifen.skb.provider;

import com.selrifen.skb.SecureData;

final class SkbSlicing {
    enum Algo { AES, AES128, AES192, AES256, DES, RSA, EC, ECDSA, ECDH }

    private SkbSlicing() {
    }

    static boolean isEC(Algo algo) {
        return algo == Algo.EC || algo == Algo.ECDSA || algo == Algo.ECDH;
    }

    /** The JCA algorithm name of keys of this kind. */
    static String getAlgoTypeStr(Algo algo) {
        switch (algo) {
            case DES:
            case RSA:
                return algo.name();
            case EC:
            case ECDSA:
            case ECDH:
                return "EC";
            default:
                return "AES";
        }
    }

    static SecureData adjustSecureData(Algo algo, SecureData data) {
        int size;
        switch (algo) {
            case AES128: size = 16; break;
            case AES192: size = 24; break;
            case AES256: size = 32; break;
            case DES: size = 8; break;
            default: return data;
        }
        return data.getSize() > size ? data.slice(size) : data;
    }
}
