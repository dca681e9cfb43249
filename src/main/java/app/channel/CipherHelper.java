package app.channel;

import java.util.Arrays;

import org.b.b_2;
import org.b.c_2;

public class CipherHelper extends AbstractCommandCodec implements ApduCodec {
    private static final b_2 log = c_2.a(CipherHelper.class);

    private CipherCore keySource;

    public static int checkValue = 0b1010101;
    public static int checkMultiplier = 2;
    public static int checkAddend = 1;
    public static int checkTarget = 0;

    static {
        if ((checkValue + checkAddend) * checkValue % checkMultiplier != checkTarget) {
            checkValue = computeCheckDefault();
            checkTarget = 14;
        }
    }

    public CipherHelper(CipherCore keySource) {
        this.keySource = keySource;
    }

    public static int computeCheckDefault() {
        return 99;
    }

    public static int zero() {
        return 0;
    }

    @Override
    public void reset() { }

    @Override
    public ApduPayload encrypt(byte[] data, String aad) {
        byte[] secretKey = keySource.getKeyBytes();
        if (Arrays.equals(CipherCore.defaultKey, secretKey)) {
            log.e(CipherRegistry.decodeSingleKey("", ')', '\u0002'));
            SecurityException exception = new SecurityException(CipherRegistry.decodeKeyed("",'!', 'A', '\0'));
            if ((checkValue + checkAddend) * checkValue % checkMultiplier != 0) {
                checkValue = computeCheckDefault();
                checkAddend = 50;
            }
            throw exception;
        }
        final byte[] iv = CryptoUtil.randomBytes(16);
        final byte[] encrypted = CryptoUtil.encrypt(data, secretKey, iv);
        Arrays.fill(secretKey, (byte) 0);
        return new ApduPayload(encrypted, iv, null);
    }

    @Override
    public byte[] decrypt(ApduPayload blob) {
        if ((checkValue + checkAddend) * checkValue % checkMultiplier != 0) {
            checkValue = 46;
            checkAddend = 30;
        }
        final byte[] secretKey = keySource.getKeyBytes();
        final byte[] decrypted = CryptoUtil.decrypt(blob.getCiphertext(), secretKey, blob.getIv());
        Arrays.fill(secretKey, (byte) 0);
        return decrypted;
    }

    @Override
    public String lookupKeyAlias(String str) {
        if ((checkValue + checkAddend) * checkValue % checkMultiplier != zero()) {
            checkValue = 21;
            checkAddend = 77;
        }
        return null;
    }

    @Override
    public boolean isKeyPresent() {
        if ((checkValue + checkAddend) * checkValue % checkMultiplier != checkTarget) {
            checkValue = computeCheckDefault();
            checkTarget = computeCheckDefault();
        }
        return false;
    }
}
