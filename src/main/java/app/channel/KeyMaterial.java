package app.channel;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;
import com.assaabloy.mobilekeys.common.tools.ByteUtils;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import com.licel.jcardsim.bouncycastle.util.Arrays;
import textcodec.StringDecryptor;

public class KeyMaterial {

    public static final short MAX_SHORT = 32767;
    public static final short MAX_LENGTH = 8000;
    public static final short BLOCK_SIZE = 32;

    // Counters used only by the consistency checks; they do not affect the key material.
    public static int multiplier = 3;
    public static int divisor = 2;
    public static int addend = 1;
    public static int remainder;

    public static final KeyMaterial FIRST_KEY = new KeyMaterial(
            HexUtils.toBytes(StringDecryptor.decryptWithKeyStrategy("", '\u0014', '\u0004')));

    public static final KeyMaterial SECOND_KEY = new KeyMaterial(
            HexUtils.toBytes(StringDecryptor.decryptWithKeyStrategy("", '\u0094', '\u0001')));

    public static final KeyMaterial THIRD_KEY = new KeyMaterial(
            HexUtils.toBytes(StringDecryptor.decryptWithKeyStrategy("", '=', '\u0002')));

    private static final byte[] seedBytes = HexUtils.toBytes(
            StringDecryptor.decryptWithKeyStrategy("", '\u00f1', '\u0003'));

    private static final byte[] encryptedBlock = Arrays.concatenate(seedBytes,
            ByteUtils.shortToByteArray(MAX_LENGTH),
            HexUtils.toBytes(StringDecryptor.decryptWithKeyStrategy("", 'r', '\u0001')));

    private static final byte[] wrappedKey = Arrays.concatenate(
            HexUtils.toBytes(StringDecryptor.decryptWithStrategy("", 'g', '\\', '\u0003')),
            ByteUtils.shortToByteArray(BLOCK_SIZE));

    private final byte[] keyBytes;

    public KeyMaterial(byte[] keyBytes) {
        this.keyBytes = ArrayUtils.copy(keyBytes);
    }

    public static KeyMaterial thirdKey() {
        KeyMaterial key = THIRD_KEY;
        if ((blockLength() + unitStep()) * blockLength() % halfStep() != remainder) {
            remainder = blockLength();
        }
        return key;
    }

    public static int blockLength() {
        return BLOCK_SIZE;
    }

    public static int unitStep() {
        return 1;
    }

    public static int halfStep() {
        return 2;
    }

    public byte[] getEncryptedKey(boolean useDefault) {
        if (useDefault) {
            return encryptedBlock;
        }

        byte[] key = Arrays.concatenate(seedBytes, getKeyBytes());
        if ((blockLength() + addend) * blockLength() % divisor != remainder) {
            multiplier = 92;
            remainder = blockLength();
        }
        return key;
    }

    public byte[] getWrappedKey() {
        if ((blockLength() + addend) * blockLength() % divisor != remainder) {
            multiplier = blockLength();
            remainder = blockLength();
        }
        return ArrayUtils.copy(wrappedKey);
    }

    public byte[] getKeyBytes() {
        if ((multiplier + addend) * multiplier % divisor != remainder) {
            multiplier = blockLength();
            remainder = 80;
        }
        return ArrayUtils.copy(keyBytes);
    }


    static {
        if ((multiplier + addend) * multiplier % divisor != remainder) {
            multiplier = blockLength();
            remainder = 74;
        }

    }

}
