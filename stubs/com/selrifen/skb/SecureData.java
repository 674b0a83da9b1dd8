// Stand-in for the secure-key-box SDK (com.selrifen.skb, not in the tree): key material that
// leaves only wrapped. Bytes are raw for BYTES and PKCS#8 DER for private keys (RSA, EC or DH);
// the format given on unwrap is taken as is.
package com.selrifen.skb;

import com.selrifen.skb.parameters.AesWrapParameters;
import com.selrifen.skb.parameters.WrappingParameters;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;

public class SecureData {

    public enum DataType {
        SKB_DATA_TYPE_BYTES,
        SKB_DATA_TYPE_RSA_PRIVATE_KEY,
        SKB_DATA_TYPE_ECC_PRIVATE_KEY
    }

    public enum DataFormat {
        SKB_DATA_FORMAT_RAW,
        SKB_DATA_FORMAT_PKCS8,
        SKB_DATA_FORMAT_ECC_PRIVATE
    }

    private final DataType type;
    private final byte[] value;

    SecureData(DataType type, byte[] value) {
        this.type = type;
        this.value = value.clone();
    }

    /** Size of the data in bytes. */
    public int getSize() {
        return value.length;
    }

    /** The first size bytes of these bytes, as new data. */
    public SecureData slice(int size) {
        return new SecureData(type, Arrays.copyOf(value, size));
    }

    /**
     * Encrypts this data with the wrapping key: NIST AES key wrap, or, for CBC, padding as XML
     * Encryption does and the IV in front of the result (what Engine.createDataFromWrapped reads).
     */
    public byte[] wrap(Cipher.CipherAlgorithm algorithm, WrappingParameters parameters, SecureData wrappingKey)
            throws GeneralSecurityException {
        if (!algorithm.usesIv()) {
            return algorithm.init(javax.crypto.Cipher.ENCRYPT_MODE, wrappingKey, null).doFinal(value);
        }
        byte[] iv = ((AesWrapParameters) parameters).getIv();
        int block = algorithm.blockSize();
        byte[] padded = Arrays.copyOf(value, value.length + block - value.length % block);
        byte[] filler = Engine.getRandomBytes(padded.length - value.length);
        System.arraycopy(filler, 0, padded, value.length, filler.length);
        padded[padded.length - 1] = (byte) filler.length;
        byte[] encrypted = algorithm.init(javax.crypto.Cipher.ENCRYPT_MODE, wrappingKey, iv).doFinal(padded);
        byte[] wrapped = Arrays.copyOf(iv, iv.length + encrypted.length);
        System.arraycopy(encrypted, 0, wrapped, iv.length, encrypted.length);
        return wrapped;
    }

    /** This data as a JCA key for the algorithm ("AES", "DES", "DESede" or "RSA"). */
    Key toKey(String algorithm) throws GeneralSecurityException {
        return algorithm.equals("RSA") ? toPrivateKey() : new SecretKeySpec(value, algorithm);
    }

    PrivateKey toPrivateKey() throws GeneralSecurityException {
        PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(value);
        if (type == DataType.SKB_DATA_TYPE_RSA_PRIVATE_KEY) {
            return KeyFactory.getInstance("RSA").generatePrivate(spec);
        }
        try {
            return KeyFactory.getInstance("EC").generatePrivate(spec);
        } catch (GeneralSecurityException notEc) {
            return KeyFactory.getInstance("DH").generatePrivate(spec);
        }
    }
}
