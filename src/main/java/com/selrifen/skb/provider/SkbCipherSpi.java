/*
 * Adapts the JCA CipherSpi contract to the SKB engine for single-shot encryption, decryption, key
 * wrapping and key unwrapping. The constructor fixes the algorithm and takes a default mode and
 * padding from static tables, which engineSetMode and engineSetPadding may override before an
 * engineInit variant runs. Each engineInit clears the IV and optionally takes an IV or SKB
 * parameters. It then calls init, which maps algorithm, mode, padding and key size to an SKB
 * CipherAlgorithm, checks that choice against the operation mode, builds an SKB Cipher for encrypt
 * or decrypt, and creates a random IV when one is needed. engineDoFinal runs the whole input
 * through that cipher and does PKCS5 padding itself for AES, while engineWrap and engineUnwrap
 * call the keys' SecureData directly.
 */
package com.selrifen.skb.provider;

import com.selrifen.skb.Cipher;
import com.selrifen.skb.Cipher.CipherAlgorithm;
import com.selrifen.skb.Cipher.CipherDirection;
import com.selrifen.skb.Engine;
import com.selrifen.skb.SecureData;
import com.selrifen.skb.SecureData.DataFormat;
import com.selrifen.skb.SecureData.DataType;
import com.selrifen.skb.parameters.AesUnwrapParameters;
import com.selrifen.skb.parameters.AesWrapParameters;
import com.selrifen.skb.parameters.CipherParameters;
import com.selrifen.skb.parameters.WrappingParameters;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

/***
 * CipherSpi backed by the SKB library for AES, DES, DESede, RSA, ECC El Gamal and AESWrap.
 */
final class SkbCipherSpi extends CipherSpi {

    /**
     * Algorithms that have a block size; engineInit reads an IV, and setRandomIv creates one, only
     * for these.
     */
    private static final Set<Algo> BLOCK_CIPHERS = new HashSet<Algo>(Arrays.asList(Algo.AES, Algo.DES, Algo.DESEDE));

    /**
     * Modes whose SKB cipher takes an IV; for ECB, NONE and CMLA the iv field stays null.
     */
    private static final Set<Mode> MODES_WITH_IV = new HashSet<Mode>(Arrays.asList(Mode.CBC, Mode.CTR));

    /**
     * Mode and padding used when the transformation is a bare algorithm name; the constructor
     * copies both, so "AES" alone means AES/ECB/PKCS5Padding and "RSA" alone means
     * RSA/NONE/PKCS1Padding.
     */
    private static final Map<Algo, Mode> DEFAULT_MODE_MAP = new HashMap<Algo, Mode>();
    private static final Map<Algo, Pad> DEFAULT_PADDING_MAP = new HashMap<Algo, Pad>();

    static {
        DEFAULT_MODE_MAP.put(Algo.AES, Mode.ECB);
        DEFAULT_MODE_MAP.put(Algo.DES, Mode.ECB);
        DEFAULT_MODE_MAP.put(Algo.DESEDE, Mode.ECB);
        DEFAULT_MODE_MAP.put(Algo.ECCELGAMAL, Mode.NONE); // cipher mode for ECC el Gamal is not specified.
        DEFAULT_MODE_MAP.put(Algo.RSA, Mode.NONE);
        DEFAULT_MODE_MAP.put(Algo.AESWRAP, Mode.NONE);

        DEFAULT_PADDING_MAP.put(Algo.AES, Pad.PKCS5PADDING);
        DEFAULT_PADDING_MAP.put(Algo.DES, Pad.NOPADDING);
        DEFAULT_PADDING_MAP.put(Algo.DESEDE, Pad.NOPADDING);
        DEFAULT_PADDING_MAP.put(Algo.ECCELGAMAL, Pad.NOPADDING);
        DEFAULT_PADDING_MAP.put(Algo.RSA, Pad.PKCS1PADDING);
        DEFAULT_PADDING_MAP.put(Algo.AESWRAP, Pad.NOPADDING);
    }

    /**
     * AES key sizes 128, 192, 256.
     */
    private static final List<Integer> AES_KEY_SIZES = Arrays.asList(128, 192, 256);

    /**
     * A map of supported AES cipher algorithms
     *
     * Map<Cipher Algorithm Mode, Map <key-size, SKB Algorithm>>
     */
    private static final Map<Mode, Map<Integer, CipherAlgorithm>> AES_SKB_ALGORITHM_MAP =
            new HashMap<Mode, Map<Integer, CipherAlgorithm>>();

    static {
        // Each inner map turns an AES key size in bits into the SKB algorithm for one mode;
        // setSkbAlgorithm looks up the mode first, then the size, so a 24-byte key in CBC mode
        // yields AES_192_CBC.
        Map<Integer, CipherAlgorithm> ecbMap = new HashMap<Integer, CipherAlgorithm>();
        ecbMap.put(128, CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_128_ECB);
        ecbMap.put(192, CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_192_ECB);
        ecbMap.put(256, CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_256_ECB);

        Map<Integer, CipherAlgorithm> cbcMap = new HashMap<Integer, CipherAlgorithm>();
        cbcMap.put(128, CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_128_CBC);
        cbcMap.put(192, CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_192_CBC);
        cbcMap.put(256, CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_256_CBC);

        Map<Integer, CipherAlgorithm> ctrMap = new HashMap<Integer, CipherAlgorithm>();
        ctrMap.put(128, CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_128_CTR);
        ctrMap.put(192, CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_192_CTR);
        ctrMap.put(256, CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_256_CTR);

        AES_SKB_ALGORITHM_MAP.put(Mode.ECB, ecbMap);
        AES_SKB_ALGORITHM_MAP.put(Mode.CBC, cbcMap);
        AES_SKB_ALGORITHM_MAP.put(Mode.CTR, ctrMap);
    }

    /**
     * Fixed at construction from the transformation name, while mode and padding below can still
     * change until init.
     */
    private final Algo algorithm;
    private Mode mode;
    private Pad padding;
    /**
     * Chosen anew by setSkbAlgorithm on every init and also read by engineWrap and engineUnwrap,
     * which pass it straight to SKB.
     */
    private CipherAlgorithm skbAlgorithm;
    /**
     * Only ever set from an SkbEcParameterSpec; handed to Engine.createCipher and, for ECC El
     * Gamal, reused as the unwrap parameters. No engineInit path resets it to null.
     */
    private CipherParameters skbParameters;

    /**
     * Null until engineInit supplies one or setRandomIv generates one; passed to SKB on every
     * processBuffer call and to AesWrapParameters when wrapping.
     */
    private byte[] iv;
    /**
     * Bytes per block: 16 for AES and 8 for DES and DESede. It is never set for RSA, ECC El Gamal
     * or AESWrap, so for those it keeps its previous value, initially 0.
     */
    private int blockSize;
    private int opmode;
    private SkbSecureKey key;
    private AlgorithmParameters params;
    /**
     * Created only for encrypt and decrypt; wrap and unwrap leave it as it was and work through
     * SecureData instead.
     */
    private Cipher cipher;

    /**
     * Create an instance.
     * @param transformation the cipher algorithm name, ex: "AES"
     */
    SkbCipherSpi(String transformation) {
        SkbIntegrity.selfIntegrityChecking();
        skbAlgorithm = null;
        skbParameters = null;

        // Locale.ENGLISH keeps the upper-casing independent of the default locale. A name that is
        // not an Algo constant makes valueOf throw IllegalArgumentException.
        algorithm = Algo.valueOf(transformation.toUpperCase(Locale.ENGLISH));
        mode = DEFAULT_MODE_MAP.get(algorithm);
        padding = DEFAULT_PADDING_MAP.get(algorithm);
    }

    private String getTransformation() {
        return String.format("%s/%s/%s", algorithm, mode, padding);
    }

    /**
     * Shared tail of all engineInit variants. The key must be an SkbSecureKey; then algorithm
     * selection, the opmode check and cipher creation run in that order, because the UNWRAP_MODE
     * check reads skbAlgorithm and cipher creation needs it. Any failure in these steps, including
     * NoSuchAlgorithmException and NoSuchPaddingException from the lookup, is rethrown as
     * InvalidKeyException.
     */
    private void init(int opmode, Key key) throws InvalidKeyException {
        if (!(key instanceof SkbSecureKey)) {
            throw new InvalidKeyException("Unsupported key class: " + key.getClass());
        }
        this.key = (SkbSecureKey) key;
        this.opmode = opmode;

        try {
            setSkbAlgorithm();
            verifyAlgorithmAndOpmode();
            initCipher();
        } catch (Exception e) {
            throw new InvalidKeyException(e);
        }

        // Runs last, after setSkbAlgorithm has set blockSize, since a generated IV is exactly one
        // block long.
        setRandomIv();
    }

    /**
     * Encryption rejects private keys and decryption rejects public keys, then the SKB cipher is
     * built from the chosen algorithm, the direction, the optional skbParameters and the key's
     * SecureData. Wrap and unwrap only perform the matching key-class check and return, so the
     * cipher field keeps whatever it held before.
     */
    private void initCipher() throws InvalidKeyException {
        SkbSecureKey k;
        CipherAlgorithm a;
        CipherDirection d;

        switch (opmode) {
            case javax.crypto.Cipher.ENCRYPT_MODE:
                if (key instanceof PrivateKey) {
                    throw new InvalidKeyException("Unsupported encryption key class: " + key.getClass());
                }
                k = key;
                a = skbAlgorithm;
                d = CipherDirection.SKB_CIPHER_DIRECTION_ENCRYPT;
                break;

            case javax.crypto.Cipher.DECRYPT_MODE:
                if (key instanceof PublicKey) {
                    throw new InvalidKeyException("Unsupported decryption key class: " + key.getClass());
                }
                k = key;
                a = skbAlgorithm;
                d = CipherDirection.SKB_CIPHER_DIRECTION_DECRYPT;
                break;

            case javax.crypto.Cipher.WRAP_MODE:
                if (key instanceof PrivateKey) {
                    throw new InvalidKeyException("Unsupported wrapping key class: " + key.getClass());
                }
                return;

            case javax.crypto.Cipher.UNWRAP_MODE:
                if (key instanceof PublicKey) {
                    throw new InvalidKeyException("Unsupported unwrapping key class: " + key.getClass());
                }
                return;

            default:
                return;
        }

        cipher = Engine.createCipher(a, d, 0, skbParameters, k.getSecureData());
    }

    /**
     * Generates a one-block IV for CBC or CTR when none was supplied. Decryption cannot invent an
     * IV, so a missing one there is reported as an InvalidKeyException. Because engineInit clears
     * iv first, each encrypting init gets a fresh IV.
     */
    private void setRandomIv() throws InvalidKeyException {
        if (iv != null || !MODES_WITH_IV.contains(mode)) {
            return;
        }
        if (opmode == javax.crypto.Cipher.DECRYPT_MODE || !BLOCK_CIPHERS.contains(algorithm)) {
            throw new InvalidKeyException("No IV specified for decryption");
        }
        try {
            iv = Engine.getRandomBytes(blockSize);
        } catch (Exception e) {
            throw new RuntimeException("Failed to get Random Bytes from SKB library", e);
        }
    }

    /**
     * Maps algorithm, mode and padding to a single SKB algorithm and sets blockSize as a side
     * effect. Unmatched combinations leave skbAlgorithm null and end in NoSuchAlgorithmException.
     * Two AES cases fail earlier: an unlisted padding in ECB, CBC or CTR raises
     * NoSuchPaddingException, and a wrong key length raises InvalidKeyException. For example,
     * AES/CTR/PKCS5Padding with a 32-byte key gives keySize 256 and
     * SKB_CIPHER_ALGORITHM_AES_256_CTR.
     */
    private void setSkbAlgorithm()
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        skbAlgorithm = null;

        switch (algorithm) {
            case AES:
                blockSize = 16;

                if (AES_SKB_ALGORITHM_MAP.containsKey(mode)) {

                    // Padding is checked before the key size, and ISO10126Padding passes only with
                    // CBC.
                    if ((mode == Mode.ECB &&
                              (padding != Pad.NOPADDING && padding != Pad.PKCS5PADDING)) ||
                            (mode == Mode.CBC &&
                              (padding != Pad.NOPADDING && padding != Pad.PKCS5PADDING &&
                                      padding != Pad.ISO10126PADDING)) ||
                            (mode == Mode.CTR &&
                              (padding != Pad.NOPADDING && padding != Pad.PKCS5PADDING))) {
                        throw new NoSuchPaddingException("Unsupported padding for AES transformation: "
                                + getTransformation());
                    }

                    // getSize is in bytes, so 16 becomes 128; any length other than 16, 24 or 32
                    // bytes is rejected below.
                    int keySize = key.getSize() * 8;

                    if (!AES_KEY_SIZES.contains(keySize)) {
                        throw new InvalidKeyException("Invalid AES key size: " + keySize);
                    }

                    skbAlgorithm = AES_SKB_ALGORITHM_MAP.get(mode).get(keySize);

                } else if (mode == Mode.CMLA && padding == Pad.NOPADDING) {
                    skbAlgorithm = CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_CMLA;
                }
                break;

            case DES:
                blockSize = 8;
                if (mode == Mode.ECB && padding == Pad.NOPADDING) {
                    skbAlgorithm = CipherAlgorithm.SKB_CIPHER_ALGORITHM_DES_ECB;
                } else if (mode == Mode.CBC && padding == Pad.NOPADDING) {
                    skbAlgorithm = CipherAlgorithm.SKB_CIPHER_ALGORITHM_DES_CBC;
                }
                break;

            case DESEDE:
                blockSize = 8;
                if (mode == Mode.ECB && padding == Pad.NOPADDING) {
                    skbAlgorithm = CipherAlgorithm.SKB_CIPHER_ALGORITHM_TRIPLE_DES_ECB;
                } else if (mode == Mode.CBC && padding == Pad.NOPADDING) {
                    skbAlgorithm = CipherAlgorithm.SKB_CIPHER_ALGORITHM_TRIPLE_DES_CBC;
                }
                break;

            case RSA:
                // RSA treats NONE and ECB as the same mode; within them the padding alone picks
                // plain RSA, PKCS#1 v1.5 or one of the OAEP variants named by its digest.
                if (mode == Mode.CMLA && padding == Pad.NOPADDING) {
                    skbAlgorithm = CipherAlgorithm.SKB_CIPHER_ALGORITHM_RSA_CMLA;
                } else if ((mode == Mode.NONE || mode == Mode.ECB)) {
                    if (padding == Pad.NOPADDING) {
                        skbAlgorithm = CipherAlgorithm.SKB_CIPHER_ALGORITHM_RSA;
                    } else if (padding == Pad.PKCS1PADDING) {
                        skbAlgorithm = CipherAlgorithm.SKB_CIPHER_ALGORITHM_RSA_1_5;
                    } else if (padding == Pad.OAEPWITHMD5ANDMGF1PADDING) {
                        skbAlgorithm = CipherAlgorithm.SKB_CIPHER_ALGORITHM_RSA_OAEP_MD5;
                    } else if (padding == Pad.OAEPWITHSHA1ANDMGF1PADDING) {
                        skbAlgorithm = CipherAlgorithm.SKB_CIPHER_ALGORITHM_RSA_OAEP;
                    } else if (padding == Pad.OAEPWITHSHA224ANDMGF1PADDING) {
                        skbAlgorithm = CipherAlgorithm.SKB_CIPHER_ALGORITHM_RSA_OAEP_SHA224;
                    } else if (padding == Pad.OAEPWITHSHA256ANDMGF1PADDING) {
                        skbAlgorithm = CipherAlgorithm.SKB_CIPHER_ALGORITHM_RSA_OAEP_SHA256;
                    } else if (padding == Pad.OAEPWITHSHA384ANDMGF1PADDING) {
                        skbAlgorithm = CipherAlgorithm.SKB_CIPHER_ALGORITHM_RSA_OAEP_SHA384;
                    } else if (padding == Pad.OAEPWITHSHA512ANDMGF1PADDING) {
                        skbAlgorithm = CipherAlgorithm.SKB_CIPHER_ALGORITHM_RSA_OAEP_SHA512;
                    }
                }
                break;

            case ECCELGAMAL:
                if (mode == Mode.NONE && padding == Pad.NOPADDING) {
                    skbAlgorithm = CipherAlgorithm.SKB_CIPHER_ALGORITHM_ECC_ELGAMAL;
                }
                break;

            case AESWRAP:
                if (mode == Mode.NONE && padding == Pad.NOPADDING) {
                    skbAlgorithm = CipherAlgorithm.SKB_CIPHER_ALGORITHM_NIST_AES;
                }
                break;

            default:
                break;
        }

        // Single rejection point for every combination the switch did not match, such as DES or
        // DESede with any padding other than NoPadding.
        if (skbAlgorithm == null) {
            throw new NoSuchAlgorithmException("Unsupported cipher transformation: " + getTransformation());
        }
    }

    /**
     * Narrows the transformations allowed per operation mode after setSkbAlgorithm has accepted
     * them. Encryption allows DES, DESede, and AES with NoPadding or PKCS5Padding. Decryption also
     * allows RSA, ECC El Gamal and AESWrap, but excludes AES and RSA in CMLA mode. Wrapping needs
     * AES with ISO10126Padding, or AESWrap. Unwrapping allows AES, RSA, ECC El Gamal and AESWrap.
     * An unknown opmode throws IllegalStateException, which init turns into InvalidKeyException.
     */
    private void verifyAlgorithmAndOpmode() throws NoSuchAlgorithmException {
        switch (opmode) {
            case javax.crypto.Cipher.ENCRYPT_MODE:
                if (!(algorithm == Algo.DES || algorithm == Algo.DESEDE ||
                      (algorithm == Algo.AES &&
                       (padding == Pad.NOPADDING || padding == Pad.PKCS5PADDING)))) {
                    throw new NoSuchAlgorithmException("Unsupported cipher transformation for ENCRYPT_MODE: "
                            + getTransformation());
                }
                break;

            case javax.crypto.Cipher.DECRYPT_MODE:
                if (!(algorithm == Algo.DES || algorithm == Algo.DESEDE ||
                        (algorithm == Algo.AES && mode != Mode.CMLA &&
                                (padding == Pad.NOPADDING || padding == Pad.PKCS5PADDING)) ||
                        (algorithm == Algo.RSA && mode != Mode.CMLA) ||
                        algorithm == Algo.ECCELGAMAL || algorithm == Algo.AESWRAP)) {
                    throw new NoSuchAlgorithmException("Unsupported cipher transformation for DECRYPT_MODE: "
                            + getTransformation());
                }
                break;

            case javax.crypto.Cipher.WRAP_MODE:
                if (!(algorithm == Algo.AES && padding == Pad.ISO10126PADDING || algorithm == Algo.AESWRAP)) {
                    throw new NoSuchAlgorithmException("Unsupported cipher transformation for WRAP_MODE: "
                            + getTransformation());
                }
                break;

            case javax.crypto.Cipher.UNWRAP_MODE:
                if (!(algorithm == Algo.AES || algorithm == Algo.RSA ||
                        skbAlgorithm == CipherAlgorithm.SKB_CIPHER_ALGORITHM_RSA_CMLA ||
                        algorithm == Algo.ECCELGAMAL || algorithm == Algo.AESWRAP)) {
                    throw new NoSuchAlgorithmException("Unsupported cipher transformation for UNWRAP_MODE: "
                            + getTransformation());
                }
                break;

            default:
                throw new IllegalStateException("Invalid operation mode: " + opmode);
        }
    }

    /**
     * Compares the caller's wrappedKeyType with the Cipher.SECRET_KEY or PRIVATE_KEY constant the
     * wrapped algorithm requires; the message carries the required type, not the given one.
     */
    private void verifyCipherType(int cipherType, int requiredType) throws InvalidKeyException {
        if (cipherType != requiredType) {
            throw new InvalidKeyException("Invalid unwrap key type: " + requiredType);
        }
    }

    /**
     * Writes the result into the caller's array. For AES with PKCS5Padding it delegates to the
     * array-returning overload, which does the padding, and copies that result; the output must
     * then hold the full result or System.arraycopy fails inside the RuntimeException wrapper.
     * Every other transformation goes straight to the SKB cipher.
     */
    @Override
    protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) {
        if (algorithm == Algo.AES && padding == Pad.PKCS5PADDING) {
            try {
                byte[] result = engineDoFinal(input, inputOffset, inputLen);
                System.arraycopy(result, 0, output, outputOffset, result.length);
                return result.length;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return processRaw(input, inputOffset, inputLen, output, outputOffset);
    }

    /**
     * Every doFinal ends here: the whole input goes to the SKB cipher in one call together with
     * the current iv, and the returned count is the number of bytes written. Exceptions from SKB
     * surface as RuntimeException.
     */
    private int processRaw(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) {
        try {
            return cipher.processBuffer(input, inputOffset, inputLen, iv, output, outputOffset);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns a fresh array. For transformations other than AES/PKCS5Padding it sizes a buffer
     * with engineGetOutputSize, lets the five-argument overload fill it, and trims it to the bytes
     * actually written. The two overloads call each other only on opposite sides of the same
     * AES/PKCS5 test, so they never loop.
     */
    @Override
    protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
            throws BadPaddingException, IllegalBlockSizeException {
        if (! (algorithm == Algo.AES && padding == Pad.PKCS5PADDING)) {
            int outLen = engineGetOutputSize(inputLen);
            byte[] output = new byte[outLen];
            int sizeUpdate = engineDoFinal(input, inputOffset, inputLen, output, 0);
            if (sizeUpdate < outLen) {
                byte[] outputTrimmed = new byte[sizeUpdate];
                System.arraycopy(output, 0, outputTrimmed, 0, sizeUpdate);
                output = outputTrimmed;
            }
            return output;
        }
        switch (opmode) {
            case javax.crypto.Cipher.ENCRYPT_MODE: {
                // get the output array length for a given input length
                int paddedLen = engineGetOutputSize(inputLen);
                byte[] padded = new byte[paddedLen];
                byte[] cipherOut = new byte[paddedLen];
                System.arraycopy(input, inputOffset, padded, 0, inputLen);
                // The pad byte equals the number of pad bytes. With blockSize 16 and a 20-byte
                // input it is 12 and fills bytes 20 to 31. A 16-byte input gets a whole extra
                // block of value 16, so the padding is never empty.
                byte paddingValue = (byte) (blockSize - (inputLen % blockSize));
                Arrays.fill(padded, inputLen, paddedLen, paddingValue);
                processRaw(padded, 0, paddedLen, cipherOut, 0);
                return cipherOut;
            }
            // Decryption runs the SKB cipher without padding handling, then strips the PKCS5
            // padding here, so the input must be a whole number of blocks.
            case javax.crypto.Cipher.DECRYPT_MODE: {
                if (inputLen % blockSize != 0) {
                    throw new IllegalBlockSizeException("last block incomplete in decryption");
                }
                byte[] plainPadded =  new byte[inputLen];
                processRaw(input, inputOffset, inputLen, plainPadded, 0);
                // Java bytes are signed, so a last byte of 0x80 or above reads as negative and
                // fails the range check, as 0 does; valid values are 1 to blockSize.
                final int padByte = plainPadded[inputLen - 1];
                if (padByte <= 0 || padByte > blockSize) {
                    throw new BadPaddingException("pad block corrupted");
                }
                // Each of the last padByte bytes must equal padByte; for example, a final block
                // ending in three 0x03 bytes yields a result three bytes shorter than the input.
                int index = inputLen - padByte;
                int newLen = index;
                for(; index < inputLen; index++) {
                    if (plainPadded[index] != padByte) {
                        throw new BadPaddingException("pad block corrupted");
                    }
                }
                return Arrays.copyOf(plainPadded, newLen);
            }
            default: {
                throw new IllegalStateException("Invalid opmode for AES with " +
                        "PKCS5Padding. Please report the issue. Opmode: " + opmode);
            }
        }
    }

    @Override
    protected int engineGetBlockSize() {
        return blockSize;
    }

    @Override
    protected byte[] engineGetIV() {
        return iv;
    }

    /**
     * Reports key size in bits: the RSA modulus length, the EC field size, or the SkbSecureKey
     * byte size times eight. An SkbSecureKey with size 0 or less, and any other key class, end in
     * InvalidKeyException. An EC public key without parameters throws RuntimeException instead.
     */
    @Override
    protected int engineGetKeySize(Key key) throws InvalidKeyException {
        if (key instanceof RSAPublicKey) {
            return ((RSAPublicKey) key).getModulus().bitLength();

        } else if (key instanceof ECPublicKey) {
            ECParameterSpec ecParams = ((ECPublicKey) key).getParams();
            if (ecParams == null) {
                throw new RuntimeException("No implicitly CA ECC parameters specified in SkbProvider");
            } else {
                return ecParams.getCurve().getField().getFieldSize();
            }

        } else if (key instanceof SkbSecureKey) {
            int size = ((SkbSecureKey) key).getSize();
            if (size > 0) {
                // Convert byte to bit
                return size * 8;
            }
        }

        throw new InvalidKeyException("Unsupported key class: " + key.getClass());
    }

    /**
     * Upper bound used to size output buffers. Block algorithms return the input length when there
     * is no padding or when decrypting, since padding is then only stripped. PKCS5 and ISO10126
     * padding round up to the next full block and add a whole block when the input is already
     * aligned, so with AES both 20 and 16 bytes become 32. Any other padding or algorithm throws,
     * and every exception is wrapped in RuntimeException.
     */
    @Override
    protected int engineGetOutputSize(int inputLen) {
        int outputSize;
        try {
            switch (algorithm) {
                case AES:
                case DES:
                case DESEDE:
                case AESWRAP:
                    if (padding == Pad.NOPADDING || opmode == javax.crypto.Cipher.DECRYPT_MODE) {
                        outputSize = inputLen;

                    } else if (padding == Pad.PKCS5PADDING || padding == Pad.ISO10126PADDING) {
                        // pad up to the next full block
                        outputSize = inputLen + blockSize - inputLen % blockSize;
                    } else {
                        throw new IllegalStateException("Invalid call to engineGetOutputSize(). " +
                                "Please report the issue. Opmode: " + opmode +
                                ", transformation: " + getTransformation());
                    }
                    break;
                case RSA:
                    // Key bytes rounded up, plus one; a 2048-bit modulus gives 256 + 1 = 257
                    // bytes.
                    outputSize = (engineGetKeySize(key) + 7) / 8 + 1;
                    break;
                case ECCELGAMAL:
                    // ECC El Gamal output is taken as the key's byte size.
                    outputSize = key.getSize();
                    break;
                default:
                    throw new IllegalStateException("Invalid call to engineGetOutputSize(). " +
                                        "Please report the issue. Opmode: " + opmode +
                                        ", transformation: " + getTransformation());
            }

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return outputSize;
    }

    /**
     * Returns only what the AlgorithmParameters overload of engineInit stored. Nothing is built
     * from a generated IV, and the other overloads leave the previous value in place.
     */
    @Override
    protected AlgorithmParameters engineGetParameters() {
        return params;
    }

    /**
     * Reads the IV only for DES, DESede or AES in CBC or CTR mode; for other transformations the
     * parameters are stored but ignored. Parameters without an IvParameterSpec fail with
     * InvalidAlgorithmParameterException before the key is examined.
     */
    @Override
    protected void engineInit(
            int opmode, Key key, AlgorithmParameters params, SecureRandom random)
                throws InvalidAlgorithmParameterException, InvalidKeyException {

        // Cleared first, so setRandomIv never keeps the IV of a previous init.
        iv = null;
        this.params = params;

        if (params != null && BLOCK_CIPHERS.contains(algorithm) && MODES_WITH_IV.contains(mode)) {
            try {
                IvParameterSpec ivSpec = params.getParameterSpec(IvParameterSpec.class);
                iv = ivSpec.getIV();

            } catch (InvalidParameterSpecException e) {
                throw new InvalidAlgorithmParameterException("Failed to find IV parameters");
            }
        }

        init(opmode, key);
    }

    @Override
    protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
        // With no IV given, encryption in CBC or CTR gets a random one, and decryption there fails
        // in setRandomIv.
        iv = null;
        init(opmode, key);
    }

    /**
     * Accepts SKB EC parameters, kept for cipher creation and ECC El Gamal unwrapping, or an
     * IvParameterSpec. For a block cipher in CBC or CTR, any non-null spec other than an
     * IvParameterSpec is rejected, while a null spec falls back to a random IV when encrypting.
     */
    @Override
    protected void engineInit(
            int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException, InvalidKeyException {

        iv = null;

        if (params instanceof SkbEcParameterSpec) {
            skbParameters = ((SkbEcParameterSpec) params).getEccParameters();
        }

        if (params != null && BLOCK_CIPHERS.contains(algorithm) && MODES_WITH_IV.contains(mode)) {
            if (params instanceof IvParameterSpec) {
                iv = ((IvParameterSpec) params).getIV();
            } else {
                throw new InvalidAlgorithmParameterException("Failed to find IV parameters");
            }
        }

        init(opmode, key);
    }

    /**
     * Matched case-insensitively against Mode, so "cbc" and "CBC" both work; whether the mode
     * suits the algorithm is checked only at the next init.
     */
    @Override
    protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
        try {
            this.mode = Mode.valueOf(mode.toUpperCase(Locale.ENGLISH));

        } catch (Exception e) {
            throw new NoSuchAlgorithmException("Unsupported cipher mode: " + mode);
        }
    }

    /**
     * Upper-cased like the mode, so "PKCS5Padding" becomes PKCS5PADDING; whether the padding fits
     * the algorithm is decided at init.
     */
    @Override
    protected void engineSetPadding(String padding) throws NoSuchPaddingException {
        try {
            this.padding = Pad.valueOf(padding.toUpperCase(Locale.ENGLISH));

        } catch (Exception e) {
            throw new NoSuchPaddingException("Unsupported cipher padding: " + padding);
        }
    }

    /**
     * Rebuilds a key from wrapped bytes using this cipher's key and skbAlgorithm. The wrapped
     * algorithm name is looked up in SkbSlicing.Algo exactly as given, without case conversion.
     * That name fixes the required key type, the SKB data type and format, and whether a private
     * or a secret key object is returned.
     */
    @Override
    protected Key engineUnwrap(byte[] wrappedKey, String wrappedKeyAlgorithm, int wrappedKeyType)
            throws InvalidKeyException, NoSuchAlgorithmException {

        SkbSlicing.Algo wrappedAlgo;

        try {
            wrappedAlgo = SkbSlicing.Algo.valueOf(wrappedKeyAlgorithm);

        } catch (Exception e) {
            throw new NoSuchAlgorithmException("Unsupported wrapped key algorithm: " + wrappedKeyAlgorithm);
        }

        SkbSecureKey unwrappedKey;
        SecureData secureData;
        DataType dataType;
        DataFormat dataFormat;

        switch (wrappedAlgo) {
            case AES:
            case AES128:
            case AES192:
            case AES256:
            case DES:
                verifyCipherType(wrappedKeyType, javax.crypto.Cipher.SECRET_KEY);

                dataType = DataType.SKB_DATA_TYPE_BYTES;
                dataFormat = DataFormat.SKB_DATA_FORMAT_RAW;
                break;

            case RSA:
                verifyCipherType(wrappedKeyType, javax.crypto.Cipher.PRIVATE_KEY);

                dataType = DataType.SKB_DATA_TYPE_RSA_PRIVATE_KEY;
                dataFormat = DataFormat.SKB_DATA_FORMAT_PKCS8;
                break;

            case EC:
            case ECDSA:
            case ECDH:
                verifyCipherType(wrappedKeyType, javax.crypto.Cipher.PRIVATE_KEY);

                dataType = DataType.SKB_DATA_TYPE_ECC_PRIVATE_KEY;
                dataFormat = DataFormat.SKB_DATA_FORMAT_ECC_PRIVATE;
                break;

            default:
                throw new NoSuchAlgorithmException("Unsupported wrapped key algorithm: " + wrappedKeyAlgorithm);
        }

        // Extra unwrap parameters apply only to non-RSA wrapped keys. For AES/CBC they tell SKB
        // which CBC padding the wrapped data carries, with ISO10126Padding mapping to the XMLENC
        // type. ECC El Gamal reuses skbParameters, which must then be WrappingParameters or the
        // cast throws. All other cases pass null.
        WrappingParameters wrappingParameters = null;
        if (wrappedAlgo != SkbSlicing.Algo.RSA) {
            if (algorithm == Algo.AES && mode == Mode.CBC) {
                if (padding == Pad.ISO10126PADDING) {
                    wrappingParameters = new AesUnwrapParameters(Cipher.CbcPadding.SKB_CBC_PADDING_TYPE_XMLENC);
                } else if (padding == Pad.NOPADDING) {
                    wrappingParameters = new AesUnwrapParameters(Cipher.CbcPadding.SKB_CBC_PADDING_TYPE_NONE);
                }
            } else if (algorithm == Algo.ECCELGAMAL) {
                wrappingParameters = (WrappingParameters) skbParameters;
            }
        }

        try {
            secureData = Engine.createDataFromWrapped(
                    wrappedKey, dataType, dataFormat, skbAlgorithm, wrappingParameters, key.getSecureData());
            // Outside AESWrap and without padding, the unwrapped data goes through
            // SkbSlicing.adjustSecureData with the wrapped algorithm before the key object is
            // built.
            if (algorithm != Algo.AESWRAP && padding == Pad.NOPADDING) {
                secureData = SkbSlicing.adjustSecureData(wrappedAlgo, secureData);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // RSA and EC algorithms yield an SkbPrivateKey and everything else an SkbSecretKey, both
        // named by SkbSlicing.getAlgoTypeStr.
        if (wrappedAlgo == SkbSlicing.Algo.RSA || SkbSlicing.isEC(wrappedAlgo)) {
            unwrappedKey = new SkbPrivateKey(SkbSlicing.getAlgoTypeStr(wrappedAlgo), secureData);
        } else {
            unwrappedKey = new SkbSecretKey(SkbSlicing.getAlgoTypeStr(wrappedAlgo), secureData);
        }

        return unwrappedKey;
    }

    /**
     * Only single-part operation is supported, so callers must pass all data to doFinal at once.
     */
    @Override
    protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) {
        throw new UnsupportedOperationException("Multi-part encryption/decryption not supported");
    }

    @Override
    protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
        throw new UnsupportedOperationException("Multi-part encryption/decryption not supported");
    }

    /**
     * Wraps the given SkbSecureKey under the key passed to init, whose algorithm name must be AES;
     * a name that is not an Algo constant makes valueOf throw IllegalArgumentException. The IV, if
     * any, is passed to SKB for every mode except CTR, so CBC wrapping uses the caller's IV or a
     * random one.
     */
    @Override
    protected byte[] engineWrap(Key key) throws InvalidKeyException {
        SkbSecureKey wrappingKey = this.key;
        SkbSecureKey keyToWrap;

        if (key instanceof SkbSecureKey) {
            keyToWrap = (SkbSecureKey) key;
        } else {
            throw new InvalidKeyException("Unsupported wrapping key class: " + key.getClass());
        }

        Algo wrappingAlgo = Algo.valueOf(wrappingKey.getAlgorithm().toUpperCase(Locale.ENGLISH));
        if (Algo.AES != wrappingAlgo) {
            throw new InvalidKeyException("Unsupported wrapping key algorithm: " + wrappingKey.getAlgorithm());
        }

        AesWrapParameters wrappingParameters =
                iv != null && mode != Mode.CTR ? new AesWrapParameters(iv) : null;

        try {
            return keyToWrap.getSecureData().wrap(skbAlgorithm, wrappingParameters, wrappingKey.getSecureData());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Constants are matched by upper-casing the transformation name passed to the constructor.
     */
    enum Algo {
        AES,
        DES,
        DESEDE,
        RSA,
        ECCELGAMAL,
        AESWRAP,
    }

    /**
     * Matched against the mode part of the transformation; NONE is the default for RSA, ECC El
     * Gamal and AESWrap.
     */
    private enum Mode {
        NONE,
        CBC,
        CTR,
        ECB,
        CMLA
    }

    /**
     * Matched against the padding part of the transformation; setSkbAlgorithm accepts the OAEP and
     * PKCS1 constants only for RSA.
     */
    private enum Pad {
        NOPADDING,
        ISO10126PADDING,
        PKCS1PADDING,
        PKCS5PADDING,
        OAEPWITHMD5ANDMGF1PADDING,
        OAEPWITHSHA1ANDMGF1PADDING,
        OAEPWITHSHA224ANDMGF1PADDING,
        OAEPWITHSHA256ANDMGF1PADDING,
        OAEPWITHSHA384ANDMGF1PADDING,
        OAEPWITHSHA512ANDMGF1PADDING
    }
}
