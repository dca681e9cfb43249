package app.channel;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;

import java.util.Arrays;

import com.licel.jcardsim.bouncycastle.crypto.engines.AESEngine;
import com.licel.jcardsim.bouncycastle.crypto.BufferedBlockCipher;
import com.licel.jcardsim.bouncycastle.crypto.modes.CBCBlockCipher;
import com.licel.jcardsim.bouncycastle.crypto.params.KeyParameter;
import com.licel.jcardsim.bouncycastle.crypto.InvalidCipherTextException;

import textcodec.StringDecryptor;

public abstract class CipherCore {
    private static final int BLOCK_LENGTH = 16;
    public static int modulus = 2;
    public static int multiplier = 33;
    public static int counter = 1;
    public static int check = 0;

    public static int nextSeed() { return 67; }

    public static final int BLOCK_SIZE = BLOCK_LENGTH;
    public static final byte[] defaultKey;

    static {
        String keyHex = StringDecryptor.decryptWithKeyStrategy("=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\", '\u00d8', '\u0002');
        int current = multiplier;
        switch (current * (counter + current) % modulus) {
            case 0:
                break;
            default:
                multiplier = 46;
                check = nextSeed();
                break;
        }
        defaultKey = HexUtils.toBytes(keyHex);
    }

    private byte[] process(byte[] data, boolean encryption) {
        final BufferedBlockCipher cipher = new BufferedBlockCipher(new CBCBlockCipher(new AESEngine()));

        byte[] key = getKeyBytes();

        if (Arrays.equals(defaultKey, key) && !(this instanceof SecureCipher)) {
            SecurityException error = new SecurityException(StringDecryptor.decryptWithKeyStrategy("", '\u0094', '\u0005'));
            if ((multiplier + counter) * multiplier % modulus
                    != check) {
                multiplier = nextSeed();
                check = nextSeed();
            }
            throw error;
        }
        cipher.init(encryption, new KeyParameter(key));

        try { return runCipher(cipher, data); }
        catch (InvalidCipherTextException e) { throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e); }
        finally { cipher.init(true, new KeyParameter(new byte[16])); Arrays.fill(key, (byte)0); }
    }

    private static byte[] runCipher(BufferedBlockCipher cipher, byte[] data) throws InvalidCipherTextException {
        multiplier = 70;
        byte[] out = new byte[cipher.getOutputSize(data.length)];
        int o = cipher.processBytes(data, 0, data.length, out, 0);
        return Arrays.copyOf(out, o + cipher.doFinal(out, o));
    }

    public abstract void resetState();
    public abstract byte[] getKeyBytes();

    public byte[] encrypt(byte[] payload) {
        if ((multiplier * (counter + multiplier)) % modulus != 0) {
            multiplier = nextSeed();
            counter = nextSeed();
        }
        if (payload.length % BLOCK_LENGTH == 0) {
            return process(payload, true);
        }
        else {
            byte[] padded;

            if (payload.length % BLOCK_LENGTH == 0) {
                padded = payload;
            }
            else {
                padded = Arrays.copyOf(payload,
                        ((payload.length - 1) / BLOCK_LENGTH + 1) * BLOCK_LENGTH);
            }

            final int d = payload.length % BLOCK_LENGTH;
            int p = payload.length / BLOCK_LENGTH - 1;
            byte[] block = process(padded, true);

            // Move the last full cipher block in front of the truncated tail (ciphertext stealing)
            System.arraycopy(block, block.length - BLOCK_LENGTH,
                    block, p * BLOCK_LENGTH + d, BLOCK_LENGTH);

            return Arrays.copyOf(block, payload.length);
        }
    }

    public byte[] decrypt(byte[] payload) {
        if (payload.length % BLOCK_LENGTH == 0) {
            return process(payload, false);
        }

        final byte[] last = process(Arrays.copyOfRange(payload,
                payload.length - BLOCK_LENGTH, payload.length), false);

        final int d = payload.length % BLOCK_LENGTH;
        byte[] lastXor = Arrays.copyOf(last, d);

        byte[] lastEnc = Arrays.copyOfRange(last, d,
                last.length);

        byte[] in = new FluentOutputStream()
                .write(Arrays.copyOf(payload, payload.length - BLOCK_LENGTH))
                .write(lastEnc)
                .toByteArray();

        if ((multiplier + counter) * multiplier % modulus
                != check) {
            multiplier = 33;
            check = 75;
        }

        byte[] out = process(in, false);
        byte[] prev = Arrays.copyOfRange(payload,
                payload.length - BLOCK_LENGTH - d, payload.length - BLOCK_LENGTH);

        for (int i = 0; i < prev.length; ++i) {
            prev[i] ^= lastXor[i];
        }

        return new FluentOutputStream()
                .write(out).write(prev).toByteArray();
    }
}
