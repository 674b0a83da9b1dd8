// Stand-in for the secure-key-box SDK (com.selrifen.skb, not in the tree): its entry points, done
// with the JDK's crypto (see Cipher, SecureData, KeyAgreement).
package com.selrifen.skb;

import com.selrifen.skb.parameters.AesUnwrapParameters;
import com.selrifen.skb.parameters.CipherParameters;
import com.selrifen.skb.parameters.WrappingParameters;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

public final class Engine {
    private static final SecureRandom RANDOM = new SecureRandom();

    private Engine() {
    }

    /** A cipher with the key; flags and parameters are not read by the stand-in. */
    public static Cipher createCipher(Cipher.CipherAlgorithm algorithm, Cipher.CipherDirection direction, int flags,
                                      CipherParameters parameters, SecureData key) {
        if (algorithm.transformation == null) {
            throw new UnsupportedOperationException(algorithm + " is not available in this stand-in");
        }
        return new Cipher(algorithm, direction, key);
    }

    public static byte[] getRandomBytes(int size) {
        byte[] bytes = new byte[size];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    /** New random data of the size, made inside the key box (its bytes are not handed out). */
    public static SecureData generateSecureData(SecureData.DataType type, int size) {
        return new SecureData(type, getRandomBytes(size));
    }

    /**
     * Decrypts wrapped data with the unwrapping key. For CBC and CTR the IV is the first block of
     * the wrapped bytes; XML Encryption padding is taken off when the parameters ask for it.
     */
    public static SecureData createDataFromWrapped(byte[] wrapped, SecureData.DataType type, SecureData.DataFormat format,
                                                   Cipher.CipherAlgorithm algorithm, WrappingParameters parameters,
                                                   SecureData unwrappingKey) throws GeneralSecurityException {
        byte[] iv = null;
        byte[] encrypted = wrapped;
        if (algorithm.usesIv()) {
            iv = Arrays.copyOf(wrapped, algorithm.blockSize());
            encrypted = Arrays.copyOfRange(wrapped, iv.length, wrapped.length);
        }
        byte[] plain = algorithm.init(javax.crypto.Cipher.DECRYPT_MODE, unwrappingKey, iv).doFinal(encrypted);
        if (parameters instanceof AesUnwrapParameters
                && ((AesUnwrapParameters) parameters).getPadding() == Cipher.CbcPadding.SKB_CBC_PADDING_TYPE_XMLENC) {
            plain = Arrays.copyOf(plain, plain.length - (plain[plain.length - 1] & 0xff));
        }
        return new SecureData(type, plain);
    }

    /** A key agreement (ECDH or DH, after the key) with the private key. */
    public static KeyAgreement createKeyAgreement(SecureData privateKey) throws GeneralSecurityException {
        return new KeyAgreement(privateKey.toPrivateKey());
    }
}
