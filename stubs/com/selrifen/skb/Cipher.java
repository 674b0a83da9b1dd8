// Stand-in for the secure-key-box SDK (com.selrifen.skb, not in the tree): a cipher made by
// Engine.createCipher, done with the JDK's crypto. Each algorithm names its JCA transformation;
// the CMLA and ECC El Gamal ciphers have none in the JDK and are refused.
package com.selrifen.skb;

import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.spec.IvParameterSpec;

public class Cipher {

    public enum CipherAlgorithm {
        SKB_CIPHER_ALGORITHM_AES_128_ECB("AES/ECB/NoPadding"),
        SKB_CIPHER_ALGORITHM_AES_192_ECB("AES/ECB/NoPadding"),
        SKB_CIPHER_ALGORITHM_AES_256_ECB("AES/ECB/NoPadding"),
        SKB_CIPHER_ALGORITHM_AES_128_CBC("AES/CBC/NoPadding"),
        SKB_CIPHER_ALGORITHM_AES_192_CBC("AES/CBC/NoPadding"),
        SKB_CIPHER_ALGORITHM_AES_256_CBC("AES/CBC/NoPadding"),
        SKB_CIPHER_ALGORITHM_AES_128_CTR("AES/CTR/NoPadding"),
        SKB_CIPHER_ALGORITHM_AES_192_CTR("AES/CTR/NoPadding"),
        SKB_CIPHER_ALGORITHM_AES_256_CTR("AES/CTR/NoPadding"),
        SKB_CIPHER_ALGORITHM_AES_CMLA(null),
        SKB_CIPHER_ALGORITHM_DES_ECB("DES/ECB/NoPadding"),
        SKB_CIPHER_ALGORITHM_DES_CBC("DES/CBC/NoPadding"),
        SKB_CIPHER_ALGORITHM_TRIPLE_DES_ECB("DESede/ECB/NoPadding"),
        SKB_CIPHER_ALGORITHM_TRIPLE_DES_CBC("DESede/CBC/NoPadding"),
        SKB_CIPHER_ALGORITHM_RSA_CMLA(null),
        SKB_CIPHER_ALGORITHM_RSA("RSA/ECB/NoPadding"),
        SKB_CIPHER_ALGORITHM_RSA_1_5("RSA/ECB/PKCS1Padding"),
        SKB_CIPHER_ALGORITHM_RSA_OAEP_MD5("RSA/ECB/OAEPWithMD5AndMGF1Padding"),
        SKB_CIPHER_ALGORITHM_RSA_OAEP("RSA/ECB/OAEPWithSHA-1AndMGF1Padding"),
        SKB_CIPHER_ALGORITHM_RSA_OAEP_SHA224("RSA/ECB/OAEPWithSHA-224AndMGF1Padding"),
        SKB_CIPHER_ALGORITHM_RSA_OAEP_SHA256("RSA/ECB/OAEPWithSHA-256AndMGF1Padding"),
        SKB_CIPHER_ALGORITHM_RSA_OAEP_SHA384("RSA/ECB/OAEPWithSHA-384AndMGF1Padding"),
        SKB_CIPHER_ALGORITHM_RSA_OAEP_SHA512("RSA/ECB/OAEPWithSHA-512AndMGF1Padding"),
        SKB_CIPHER_ALGORITHM_ECC_ELGAMAL(null),
        /** NIST AES key wrap (RFC 3394). */
        SKB_CIPHER_ALGORITHM_NIST_AES("AES/KW/NoPadding");

        final String transformation;

        CipherAlgorithm(String transformation) {
            this.transformation = transformation;
        }

        /** A JCA cipher for this algorithm, set up with the key (and the IV, for CBC and CTR). */
        javax.crypto.Cipher init(int mode, SecureData key, byte[] iv) throws GeneralSecurityException {
            if (transformation == null) {
                throw new UnsupportedOperationException(this + " is not available in this stand-in");
            }
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(transformation);
            Key jcaKey = key.toKey(transformation.substring(0, transformation.indexOf('/')));
            if (usesIv()) {
                cipher.init(mode, jcaKey, new IvParameterSpec(iv));
            } else {
                cipher.init(mode, jcaKey);
            }
            return cipher;
        }

        boolean usesIv() {
            return transformation != null && (transformation.contains("/CBC/") || transformation.contains("/CTR/"));
        }

        int blockSize() {
            return transformation.startsWith("AES") ? 16 : 8;
        }
    }

    public enum CipherDirection {
        SKB_CIPHER_DIRECTION_ENCRYPT,
        SKB_CIPHER_DIRECTION_DECRYPT
    }

    public enum CbcPadding {
        /** No padding. */
        SKB_CBC_PADDING_TYPE_NONE,
        /** XML Encryption (ISO 10126) padding: filler bytes, then a byte giving the padding length. */
        SKB_CBC_PADDING_TYPE_XMLENC
    }

    private final CipherAlgorithm algorithm;
    private final CipherDirection direction;
    private final SecureData key;

    Cipher(CipherAlgorithm algorithm, CipherDirection direction, SecureData key) {
        this.algorithm = algorithm;
        this.direction = direction;
        this.key = key;
    }

    /** Encrypts or decrypts the whole input in one go; returns the number of bytes written. */
    public int processBuffer(byte[] input, int inputOffset, int inputLength, byte[] iv, byte[] output, int outputOffset)
            throws GeneralSecurityException {
        int mode = direction == CipherDirection.SKB_CIPHER_DIRECTION_ENCRYPT
                ? javax.crypto.Cipher.ENCRYPT_MODE : javax.crypto.Cipher.DECRYPT_MODE;
        return algorithm.init(mode, key, iv).doFinal(input, inputOffset, inputLength, output, outputOffset);
    }
}
