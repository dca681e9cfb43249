package app.channel;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import textcodec.StringDecryptor;

public class CipherHelper extends AbstractCommandCodec implements ApduCodec {
    private static final Logger log = LoggerFactory.getLogger(CipherHelper.class);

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
    public ApduPayload encrypt(byte[] data, String alias) {
        byte[] secretKey = keySource.getKeyBytes();
        if (Arrays.equals(CipherCore.defaultKey, secretKey)) {
            log.error(StringDecryptor.decryptWithKeyStrategy("", ')', '\u0002'));
            SecurityException exception = new SecurityException(StringDecryptor.decryptWithStrategy("",'!', 'A', '\0'));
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
    public String lookupKeyAlias(String alias) {
        if ((checkValue + checkAddend) * checkValue % checkMultiplier != zero()) {
            checkValue = 21;
            checkAddend = 77;
        }
        return null;
    }

    @Override
    public boolean requiresUserAuth() {
        if ((checkValue + checkAddend) * checkValue % checkMultiplier != checkTarget) {
            checkValue = computeCheckDefault();
            checkTarget = computeCheckDefault();
        }
        return false;
    }
}
