package com.renlalio.trident.app.frameworks.mobileservices.libre3.security;

import app.branorex.Loader;

import com.selrifen.skb.Cipher;
import com.selrifen.skb.Engine;
import com.selrifen.skb.SecureData;

import java.security.GeneralSecurityException;
import java.security.interfaces.ECPublicKey;

/**
 * Besides ILibre3CryptoLib it adds the DB key and diagnostic-data methods. Callers typed to the
 * interface cannot reach those.
 */
public class Libre3SKBCryptoLib implements ILibre3CryptoLib {

    /**
     * An uncompressed SEC 1 point is one type byte followed by X and then Y.
     */
    private static byte PUBLIC_KEY_TYPE_UNCOMPRESSED;
    private static int CRYPTO_EXTENSION_DECRYPT;
    private static int CRYPTO_EXTENSION_ENCRYPT;
    private static int CRYPTO_EXTENSION_EXPORT_KAUTH;
    private static int CRYPTO_EXTENSION_GENERATE_DB_KEY;
    private static int CRYPTO_EXTENSION_GENERATE_EPHEMERAL;
    private static int CRYPTO_EXTENSION_GENERATE_KAUTH;
    private static int CRYPTO_EXTENSION_INIT_ECDH;
    private static int CRYPTO_EXTENSION_INIT_LIB;
    private static int CRYPTO_EXTENSION_SET_CERTIFICATE;
    private static int CRYPTO_EXTENSION_SET_PATCH_ATTRIB;
    private static int CRYPTO_EXTENSION_UNWRAP_DB_KEY;
    private static int CRYPTO_EXTENSION_WRAP_DB_KEY;
    private static int CRYPTO_EXTENSION_WRAP_DIAGNOSTIC_DATA;
    private static int CRYPTO_RETURN_INVALID_COMMAND;
    private static int CRYPTO_RETURN_INVALID_PARAM;
    private static int CRYPTO_RETURN_LIB_ERROR;
    private static int CRYPTO_RETURN_LOW_MEMORY;
    private static int CRYPTO_RETURN_SUCCESS;
    private static int CRYPTO_RETURN_VERITY_FAILED;

    private static String TAG;
    private static java.io.FileOutputStream log;
    private static int logError;
    private int max_keys;
    private ECPublicKey patchSigningKey;
    private int securityVersion;

    private static Object[] $demo$Bfc93fc5b() {
        return null;
    }

    static {
        Loader.l(1763158666);
        $demo$COI();
    }

    private static void $demo$COI() {
    }

    private static void $demo$Efc93fc5b(Object _this, Object state) {
    }

    /**
     * Takes no arguments, so max_keys, patchSigningKey and securityVersion get no value from the
     * caller here.
     */
    public Libre3SKBCryptoLib(){
        $demo$Efc93fc5b(this, $demo$Bfc93fc5b());
    }

    /**
     * The key box's key that wraps the database key. The app's protected key is not in the tree,
     * so one is made in the key box once per process.
     */
    private static SecureData dbWrappingKey;

    private static synchronized SecureData getDbWrappingKey() {
        if (dbWrappingKey == null) {
            dbWrappingKey = Engine.generateSecureData(SecureData.DataType.SKB_DATA_TYPE_BYTES, 16);
        }
        return dbWrappingKey;
    }

    /** A random 64-byte key for the Realm database. */
    public byte[] generateDBEncryptionKey() {
        return Engine.getRandomBytes(64);
    }

    /** The database key from its wrapped form (NIST AES key unwrap, 8 bytes shorter). */
    public byte[] unWrapDBEncryptionKey(byte[] responseDBEncryptedKey) {
        return processDBKey(Cipher.CipherDirection.SKB_CIPHER_DIRECTION_DECRYPT, responseDBEncryptedKey,
                responseDBEncryptedKey.length - 8);
    }

    /** The database key wrapped with the key box's key (NIST AES key wrap, 8 bytes longer). */
    public byte[] wrapDBEncryptionKey(byte[] dbEncryptionKey) {
        return processDBKey(Cipher.CipherDirection.SKB_CIPHER_DIRECTION_ENCRYPT, dbEncryptionKey,
                dbEncryptionKey.length + 8);
    }

    private static byte[] processDBKey(Cipher.CipherDirection direction, byte[] input, int outputLength) {
        try {
            byte[] output = new byte[outputLength];
            Engine.createCipher(Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_NIST_AES, direction, 0, null,
                    getDbWrappingKey()).processBuffer(input, 0, input.length, null, output, 0);
            return output;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Database key could not be processed", e);
        }
    }

    public native byte[] wrapDiagnosticData(int dataType, byte[] data, byte[] dbEncryptionKey);


    public native byte[] decrypt(byte[] iv_enc, byte[] ct);

    public native byte[] encrypt(byte[] iv_enc, byte[] ct);

    public native byte[] exportAuthorizationKey();

    public native byte[] generateEphemeralKeys();

    public native boolean generateKAuth(byte[] serialNumberData);

    public native byte[] getAppCertificate();

    public native boolean initECDH(byte[] patchEphemeral, int securityVersion);

    public native boolean setPatchCertificate(byte[] patchCertificate);

    /**
     * Static and tied to no instance, yet the first call still triggers the static initializer.
     * process1 yields an int where process2 yields a byte array.
     */
    public static native byte[] process2(int command, byte[] input, byte[] extraInput);

    /**
     * The commands SecureFile sends for its log: open for appending (11, the path), close (12),
     * write a line (13) and the last error (16); 1 is success. The log's encryption is the secure
     * key box's, whose key is not in the tree, so the lines are written as they come.
     */
    public static synchronized int process1(int command, byte[] input, byte[] extraInput) {
        try {
            switch (command) {
                case 11:
                    log = new java.io.FileOutputStream(new String(input, java.nio.charset.StandardCharsets.UTF_8), true);
                    return 1;
                case 12:
                    if (log != null) {
                        log.close();
                    }
                    log = null;
                    return 1;
                case 13:
                    log.write(input);
                    log.write('\n');
                    return 1;
                case 16:
                    return logError;
                default:
                    return CRYPTO_RETURN_INVALID_COMMAND;
            }
        } catch (java.io.IOException e) {
            logError = CRYPTO_RETURN_LIB_ERROR;
            return logError;
        }
    }

    /**
     * Encryption for the partner apps (CredentialTransferHandler), by the secure key box: AES in
     * counter mode with the caller's IV, under a key the box makes for this process (the partner
     * key itself is not in the tree).
     */
    public byte[] northstarEncrypt(byte[] iv, byte[] data) {
        return processNorthstar(Cipher.CipherDirection.SKB_CIPHER_DIRECTION_ENCRYPT, iv, data);
    }

    public byte[] northstarDecrypt(byte[] iv, byte[] data) {
        return processNorthstar(Cipher.CipherDirection.SKB_CIPHER_DIRECTION_DECRYPT, iv, data);
    }

    private static SecureData northstarKey;

    private static synchronized byte[] processNorthstar(Cipher.CipherDirection direction, byte[] iv, byte[] data) {
        try {
            if (northstarKey == null) {
                northstarKey = Engine.generateSecureData(SecureData.DataType.SKB_DATA_TYPE_BYTES, 16);
            }
            byte[] output = new byte[data.length];
            Engine.createCipher(Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_128_CTR, direction, 0, null,
                    northstarKey).processBuffer(data, 0, data.length, iv, output, 0);
            return output;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Partner data could not be processed", e);
        }
    }

}
