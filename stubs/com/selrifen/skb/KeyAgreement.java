// Stand-in for the secure-key-box SDK (com.selrifen.skb, not in the tree): ECDH or DH with a
// private key held by the SDK (see Engine.createKeyAgreement), done with the JDK's crypto.
package com.selrifen.skb;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.Arrays;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.spec.DHPublicKeySpec;

public class KeyAgreement {
    private final PrivateKey privateKey;

    KeyAgreement(PrivateKey privateKey) {
        this.privateKey = privateKey;
    }

    /**
     * The shared secret with the peer's public key: for ECDH its X then Y, each as long as the
     * curve's field (the secret is X of the shared point); for DH its Y. Flags are not read.
     */
    public SecureData computeSecret(byte[] peerPublicKey, int flags) throws GeneralSecurityException {
        PublicKey peer;
        javax.crypto.KeyAgreement agreement;
        if (privateKey instanceof ECPrivateKey) {
            int half = peerPublicKey.length / 2;
            ECPoint point = new ECPoint(new BigInteger(1, Arrays.copyOf(peerPublicKey, half)),
                    new BigInteger(1, Arrays.copyOfRange(peerPublicKey, half, peerPublicKey.length)));
            peer = KeyFactory.getInstance("EC").generatePublic(
                    new ECPublicKeySpec(point, ((ECPrivateKey) privateKey).getParams()));
            agreement = javax.crypto.KeyAgreement.getInstance("ECDH");
        } else {
            DHPrivateKey dh = (DHPrivateKey) privateKey;
            peer = KeyFactory.getInstance("DH").generatePublic(new DHPublicKeySpec(
                    new BigInteger(1, peerPublicKey), dh.getParams().getP(), dh.getParams().getG()));
            agreement = javax.crypto.KeyAgreement.getInstance("DH");
        }
        agreement.init(privateKey);
        agreement.doPhase(peer, true);
        return new SecureData(SecureData.DataType.SKB_DATA_TYPE_BYTES, agreement.generateSecret());
    }
}
