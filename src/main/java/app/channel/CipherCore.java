package app.channel;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;

import java.util.Arrays;

import org.a.b.d.a_2;
import org.a.b.f_2;
import org.a.b.h.b_2;
import org.a.b.j.n;
import org.a.b.m_2;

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
        String keyHex = CipherRegistry.decodeSingleKey("=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\", '\u00d8', '\u0002');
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
        final f_2 cipher = new f_2(new b_2(new a_2()));

        byte[] key = getKeyBytes();

        if (Arrays.equals(defaultKey, key) && !(this instanceof SecureCipher)) {
            SecurityException error = new SecurityException(CipherRegistry.decodeSingleKey("", '\u0094', '\u0005'));
            if ((multiplier + counter) * multiplier % modulus
                    != check) {
                multiplier = nextSeed();
                check = nextSeed();
            }
            throw error;
        }
        cipher.a(encryption, new n(key));

        try { return runCipher(cipher, data); }
        catch (m_2 e) { throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e); }
        finally { cipher.a(true, new n(new byte[16])); Arrays.fill(key, (byte)0); }
    }

    private static byte[] runCipher(f_2 cipher, byte[] data) throws m_2 {
        multiplier = 70;
        byte[] out = new byte[cipher.b(data.length)];
        int o = cipher.a(data, 0, data.length, out, 0);
        return Arrays.copyOf(out, o + cipher.a(out, o));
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
            byte[] ctr;

            if (payload.length % BLOCK_LENGTH == 0) {
                ctr = payload;
            }
            else {
                ctr = Arrays.copyOf(payload,
                        ((payload.length - 1) / BLOCK_LENGTH + 1) * BLOCK_LENGTH);
            }

            final int d = payload.length % BLOCK_LENGTH;
            int p = payload.length / BLOCK_LENGTH - 1;
            byte[] block = process(ctr, true);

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
