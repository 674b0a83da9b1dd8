/*
 * Adapts a native AES engine to the JCE CipherSpi contract for ECB, CBC and CTR with 128-, 192- or
 * 256-bit SkbSecretKey keys, in single-shot form only. Mode and padding are set first through
 * engineSetMode and engineSetPadding. engineInit then maps mode and key size to an engine
 * algorithm, builds the native Cipher for the direction and settles the IV. engineDoFinal either
 * passes data straight to the native cipher or, for PKCS5Padding, adds or strips the padding in
 * Java around that raw call. Both update methods throw, so each operation must be one doFinal
 * call.
 */
package com.selrifen.skb.provider;

import com.selrifen.skb.Cipher;
import com.selrifen.skb.Cipher.CipherAlgorithm;
import com.selrifen.skb.Cipher.CipherDirection;
import com.selrifen.skb.Engine;
import com.selrifen.skb.parameters.CipherParameters;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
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

final class SkbHighSpeedAesSpi extends CipherSpi {



    /**
     * NONE parses as a mode but has no entry in the algorithm table; only ECB, CBC and CTR map to
     * an engine algorithm.
     */
    private enum Mode { NONE, CBC, CTR, ECB }
    /**
     * ISO10126PADDING is accepted by engineSetPadding, but setSkbAlgorithm rejects it at init time
     * with NoSuchPaddingException.
     */
    private enum Pad { NOPADDING, ISO10126PADDING, PKCS5PADDING }
    /**
     * Only used to print the algorithm part of the transformation string.
     */
    enum Algo { AES }

    /**
     * Fixed at 16 bytes, the AES block size; it sizes the generated IV, the PKCS5 padding and the
     * padding checks.
     */
    private final int blockSize;

    /**
     * An IV is read from init parameters or generated only for these modes.
     */
    private static final Set<Mode> MODES_WITH_IV = new HashSet<Mode>(Arrays.asList(Mode.CBC, Mode.CTR));
    /**
     * Key sizes in bits; setSkbAlgorithm rejects any other size before the table lookup.
     */
    private static final List<Integer> AES_KEY_SIZES = Arrays.asList(128, 192, 256);
    /**
     * Two-level table from mode, then key size in bits, to the engine algorithm; filled once in
     * the static block and read by setSkbAlgorithm.
     */
    private static final Map<Mode, Map<Integer, CipherAlgorithm>> AES_SKB_ALGORITHM_MAP = new HashMap<Mode, Map<Integer, CipherAlgorithm>>();

    /**
     * Always null, since the only constructor sets it so; passed as the parameters argument to
     * Engine.createCipher.
     */
    private final CipherParameters skbParameters;

    private CipherAlgorithm skbAlgorithm;
    private SkbSecretKey key;
    /**
     * IV handed to the native cipher on each doFinal; every engineInit overload resets it to null
     * first, so an earlier IV does not carry into a new init.
     */
    private byte[] iv;
    private Mode mode;
    private Pad padding;

    /**
     * The AlgorithmParameters given to init, returned unchanged by engineGetParameters; the
     * AlgorithmParameterSpec overload clears it.
     */
    private AlgorithmParameters params;
    /**
     * Native cipher built by initCipher for the current algorithm, direction and key; null until
     * the first successful init.
     */
    private Cipher cipher;

    /**
     * javax.crypto.Cipher mode constant; it picks the cipher direction, whether padding is added
     * or stripped, and the reported output size.
     */
    private int opmode;



    /**
     * These defaults give ECB with PKCS5 padding when the transformation names no mode or padding.
     */
    SkbHighSpeedAesSpi() {
        SkbIntegrity.selfIntegrityChecking();
        this.skbAlgorithm = null;
        this.skbParameters = null;
        this.mode = Mode.ECB;
        this.padding = Pad.PKCS5PADDING;
        this.blockSize = 16;
    }

    static {
        // Inner maps are created first so the puts below can chain off get.
        AES_SKB_ALGORITHM_MAP.put(Mode.ECB, new HashMap<Integer, CipherAlgorithm>());
        AES_SKB_ALGORITHM_MAP.put(Mode.CBC, new HashMap<Integer, CipherAlgorithm>());
        AES_SKB_ALGORITHM_MAP.put(Mode.CTR, new HashMap<Integer, CipherAlgorithm>());

        AES_SKB_ALGORITHM_MAP.get(Mode.ECB).put(128, CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_128_ECB);
        AES_SKB_ALGORITHM_MAP.get(Mode.ECB).put(192, CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_192_ECB);
        AES_SKB_ALGORITHM_MAP.get(Mode.ECB).put(256, CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_256_ECB);
        AES_SKB_ALGORITHM_MAP.get(Mode.CBC).put(128, CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_128_CBC);
        AES_SKB_ALGORITHM_MAP.get(Mode.CBC).put(192, CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_192_CBC);
        AES_SKB_ALGORITHM_MAP.get(Mode.CBC).put(256, CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_256_CBC);
        AES_SKB_ALGORITHM_MAP.get(Mode.CTR).put(128, CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_128_CTR);
        AES_SKB_ALGORITHM_MAP.get(Mode.CTR).put(192, CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_192_CTR);
        AES_SKB_ALGORITHM_MAP.get(Mode.CTR).put(256, CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_256_CTR);
    }

    /**
     * Builds text such as AES/CBC/NOPADDING for error messages.
     */
    private String getTransformation(){
        return String.format("%s/%s/%s", Algo.AES, this.mode, this.padding);
    }

    /**
     * Shared tail of the three engineInit overloads, which set or clear iv before calling it.
     * setSkbAlgorithm needs the key and mode, initCipher needs the chosen algorithm and opmode,
     * and setRandomIv runs last because it needs opmode and only fills an IV the caller did not
     * supply.
     */
    private void init(int opmode, Key key) throws InvalidKeyException {
        if(!(key instanceof SkbSecretKey))
            throw new InvalidKeyException("Unsupported key class: " + key.getClass());

        this.key = (SkbSecretKey) key;
        this.opmode = opmode;

        try {
            setSkbAlgorithm();
            initCipher();
        } catch(Exception e){
            throw new InvalidKeyException(e);
        }

        setRandomIv();
    }

    private void initCipher() throws NoSuchAlgorithmException {
        if(this.opmode != javax.crypto.Cipher.ENCRYPT_MODE && this.opmode != javax.crypto.Cipher.DECRYPT_MODE)
            throw new IllegalStateException("Invalid operation mode: " + opmode);

        // The inner condition is true only for ECB, CBC or CTR combined with ISO10126PADDING, so
        // the negation lets every other mode and padding pair through to cipher creation.
        if(!(this.mode == Mode.ECB && this.padding != Pad.NOPADDING && this.padding != Pad.PKCS5PADDING ||
             this.mode == Mode.CBC && this.padding != Pad.NOPADDING && this.padding != Pad.PKCS5PADDING ||
             this.mode == Mode.CTR && this.padding != Pad.NOPADDING && this.padding != Pad.PKCS5PADDING)) {

            // Any opmode other than DECRYPT_MODE that gets here is ENCRYPT_MODE, because of the
            // check above.
            CipherDirection dir = CipherDirection.SKB_CIPHER_DIRECTION_ENCRYPT;
            if(this.opmode == javax.crypto.Cipher.DECRYPT_MODE)
                dir = CipherDirection.SKB_CIPHER_DIRECTION_DECRYPT;

            this.cipher = Engine.createCipher(this.skbAlgorithm, dir, 1,
                                              this.skbParameters, this.key.getSecureData());
            return;
        } else {
            throw new NoSuchAlgorithmException("Unsupported cipher transformation: " + getTransformation());
        }
    }

    /**
     * Fills iv only when the mode needs one and the caller gave none. Decryption without an IV
     * cannot proceed and fails. Encryption draws 16 random bytes from the engine, which the caller
     * can then read through engineGetIV.
     */
    private void setRandomIv() throws InvalidKeyException {
        if (this.iv == null && MODES_WITH_IV.contains(mode)) {
            if (opmode == javax.crypto.Cipher.DECRYPT_MODE)
                throw new InvalidKeyException("No IV specified for decryption");
            try {
                iv = Engine.getRandomBytes(blockSize);
            } catch (Exception e) {
                throw new RuntimeException("Failed to get Random Bytes from SKB library", e);
            }
        }
    }

    private void setSkbAlgorithm() throws InvalidKeyException, NoSuchPaddingException {
        if(this.padding != Pad.NOPADDING && this.padding != Pad.PKCS5PADDING)
            throw new NoSuchPaddingException("Unsupported padding for AES transformation: " + getTransformation());

        // getSize counts bytes, so a 16-byte key gives 128 and a 32-byte key gives 256.
        int keySizeInBits = 8*key.getSize();

        if (!AES_KEY_SIZES.contains(keySizeInBits))
            throw new InvalidKeyException("Invalid AES key size: " + keySizeInBits);

        // The engine algorithm depends only on mode and key size; PKCS5 padding is added and
        // removed in Java by engineDoFinal.
        this.skbAlgorithm = AES_SKB_ALGORITHM_MAP.get(this.mode).get(keySizeInBits);
        return;
    }



    /**
     * Output-buffer form. With PKCS5 it goes through the array-returning form and copies the
     * result into out at outOfs, wrapping padding and block-size errors in RuntimeException
     * because this signature declares none. Otherwise the native cipher writes into out directly
     * and its byte count is returned.
     */
    @Override
    protected int engineDoFinal(byte[] data, int offset, int len,
                                byte[] out, int outOfs) {
        if (this.padding == Pad.PKCS5PADDING) {
            try {
                byte[] result = engineDoFinal(data, offset, len);
                System.arraycopy(result, 0, out, outOfs, result.length);
                return result.length;
            } catch (GeneralSecurityException e) {
                throw new RuntimeException(e);
            }
        }
        return rawDoFinal(data, offset, len, out, outOfs);
    }

    /**
     * One native call over the whole input with the stored IV; any engine failure becomes a
     * RuntimeException.
     */
    private int rawDoFinal(byte[] data, int offset, int len, byte[] out, int outOfs) {
        try {
            return cipher.processBuffer(data, offset, len, iv, out, outOfs);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected byte[] engineDoFinal(byte[] input, int inputOffset,
                                   int inputLen) throws BadPaddingException, IllegalBlockSizeException {

        if (this.padding == Pad.PKCS5PADDING) {
            switch (this.opmode) {
                case javax.crypto.Cipher.ENCRYPT_MODE: {
                    // engineGetOutputSize rounds up to the next whole block and always adds at
                    // least one byte: 20 input bytes give a 32-byte buffer, and 32 give 48.
                    byte[] tmp = new byte[engineGetOutputSize(inputLen)];
                    byte[] out = new byte[tmp.length];

                    System.arraycopy(input, inputOffset, tmp, 0, inputLen);

                    // The pad byte equals the pad length: for 20 bytes it is 16 - 4 = 12, written
                    // into bytes 20 through 31; for 32 bytes a full block of value 16 is added.
                    int paddingValue = blockSize - (inputLen % blockSize);
                    Arrays.fill(tmp, inputLen, tmp.length, (byte) paddingValue);

                    rawDoFinal(tmp, 0, tmp.length, out, 0);
                    return out;
                }
                case javax.crypto.Cipher.DECRYPT_MODE: {
                    // Ciphertext made with this padding always covers whole blocks.
                    if (inputLen % blockSize != 0)
                        throw new IllegalBlockSizeException("last block incomplete in decryption");

                    byte[] tmp = new byte[inputLen];
                    rawDoFinal(input, inputOffset, inputLen, tmp, 0);

                    // The byte is signed, so stored values 128 to 255 read as negative and fail
                    // the range check below, along with 0 and anything above 16.
                    int paddingValue = tmp[inputLen - 1];

                    if (paddingValue <= 0 || paddingValue > blockSize)
                        throw new BadPaddingException("pad block corrupted");

                    // Every pad byte must equal the pad length: a last byte of 4 on 32 bytes
                    // requires bytes 28 to 31 all to be 4, and the first 28 bytes are returned.
                    int paddingStartIndex = inputLen - paddingValue;
                    for (int i = paddingStartIndex; i < inputLen; ++i) {
                        if (tmp[i] != paddingValue)
                            throw new BadPaddingException("pad block corrupted");
                    }
                    byte[] out = Arrays.copyOf(tmp, paddingStartIndex);
                    return out;
                }
                default:
                    throw new IllegalStateException("Invalid opmode for AES with PKCS5Padding. Please report the issue. Opmode: " + opmode);
            }
        }
        else {
            // Without padding the buffer matches the input length. The output-buffer form sends it
            // straight to rawDoFinal because padding is not PKCS5, and the result is trimmed if
            // the engine reports fewer bytes.
            byte[] out = new byte[engineGetOutputSize(inputLen)];
            int outLen = engineDoFinal(input, inputOffset, inputLen, out, 0);

            if (outLen < out.length) {
                byte[] trimmedOut = new byte[outLen];
                System.arraycopy(out, 0, trimmedOut, 0, outLen);
                out = trimmedOut;
            }
            return out;
        }
    }

    @Override
    protected int engineGetBlockSize() {
        return blockSize;
    }

    @Override
    protected byte[] engineGetIV() {
        // The caller's IV or the generated one after init; null for ECB and before any init.
        return iv;
    }

    @Override
    protected int engineGetKeySize(Key key) throws InvalidKeyException {
        if(!(key instanceof SkbSecretKey))
            throw new InvalidKeyException("Unsupported key class: " + key.getClass());

        // Bytes to bits, the same conversion setSkbAlgorithm uses.
        return 8 * ((SkbSecretKey)key).getSize();
    }

    @Override
    protected int engineGetOutputSize(int inputLen) {
        // Only PKCS5 encryption grows the data; for decryption the input length is an upper bound,
        // because the padding is stripped afterwards.
        if(this.padding == Pad.PKCS5PADDING && this.opmode == javax.crypto.Cipher.ENCRYPT_MODE)
            return inputLen + blockSize - (inputLen % blockSize);
        else
            return inputLen;
    }

    @Override
    protected AlgorithmParameters engineGetParameters() {
        return this.params;
    }

    @Override
    protected void engineInit(int opmode, Key key, AlgorithmParameters params,
                              SecureRandom random)
            throws InvalidAlgorithmParameterException, InvalidKeyException
    {
        // Cleared first so that init generates a fresh IV for encryption, or fails for decryption,
        // when the parameters hold none.
        iv = null;
        this.params = params;
        // Parameters are searched for an IV only in CBC and CTR; for ECB they are kept but
        // ignored.
        if (this.params != null && MODES_WITH_IV.contains(this.mode)) {
            try {
                IvParameterSpec ivSpec;
                ivSpec = params.getParameterSpec(IvParameterSpec.class);
                iv = ivSpec.getIV();
            } catch (InvalidParameterSpecException ipse) {
                throw new InvalidAlgorithmParameterException("Failed to find IV parameters");
            }
        }
        init(opmode, key);
    }

    @Override
    protected void engineInit(int opmode, Key key, SecureRandom random)
            throws InvalidKeyException
    {
        // With no parameters, CBC and CTR encryption get a random IV, and decryption fails inside
        // init.
        iv = null;
        init(opmode, key);
    }

    @Override
    protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidAlgorithmParameterException, InvalidKeyException
    {
        iv = null;
        this.params = null;

        // Any spec type other than IvParameterSpec is rejected, but only in modes that use an IV.
        if (params != null &&
                this.params == null &&
                MODES_WITH_IV.contains(this.mode)) {
            if (params instanceof IvParameterSpec) {
                iv = ((IvParameterSpec)params).getIV();
            } else {
                throw new InvalidAlgorithmParameterException("Failed to find IV parameters");
            }
        }

        init(opmode, key);
    }

    @Override
    protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
        try {
            // Names match the Mode constants case-insensitively, so cbc and CBC both work; the new
            // mode takes effect at the next init.
            this.mode = Mode.valueOf(mode.toUpperCase(Locale.ENGLISH));
        } catch(Exception e) {
            throw new NoSuchAlgorithmException("Unsupported cipher mode: " + mode);
        }
    }

    @Override
    protected void engineSetPadding(String padding) throws NoSuchPaddingException {
        try {
            // Padding names match the same way; PKCS5Padding becomes PKCS5PADDING.
            this.padding = Pad.valueOf(padding.toUpperCase(Locale.ENGLISH));
        } catch(Exception e) {
            throw new NoSuchPaddingException("Unsupported cipher padding: " + padding);
        }
    }

    @Override
    protected int engineUpdate(byte[] input, int inputOffset, int inputLen,final byte[] output, int outputOffset) {
      // Only doFinal is supported, so the whole message must be passed in one call.
      throw new UnsupportedOperationException("Multi-part encryption/decryption not supported");
    }

    @Override
    protected byte[] engineUpdate(final byte[] input, int inputOffset, int inputLen) {
      throw new UnsupportedOperationException("Multi-part encryption/decryption not supported");
    }
}
