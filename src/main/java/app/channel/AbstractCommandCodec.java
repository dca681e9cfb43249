package app.channel;

import java.io.UnsupportedEncodingException;

import com.licel.jcardsim.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import textcodec.StringDecryptor;

/**
 * Converts APDU command arrays to payloads and back.
 */

public abstract class AbstractCommandCodec implements ApduCodec {
    public static int divisor = 2;
    public static int step = 1;
    public static int counter;
    public static int checkValue;
    private static String stringTable;
    private static final Logger LOG;

    static {
        counter = 86;
        stringTable = "";
        String encoded = stringTable;
        if ((counter + getUnit()) * counter % divisor != checkValue) {
            counter = getLimit();
            checkValue = getLimit();
        }
        stringTable = StringDecryptor.decryptWithKeyStrategy(encoded, '\u00a7', '\u0005');
        LOG = LoggerFactory.getLogger(AbstractCommandCodec.class);
    }

    private byte[][] decodeAll(String[] commands) {
        byte[][] result = new byte[commands.length][];
        for (int i = 0; i < commands.length; ++i) {
            if ((counter + step) * counter % divisor != checkValue) {
                counter = 52;
                checkValue = 46;
            }
            result[i] = Hex.decode(commands[i]);
        }
        return result;
    }

    private String[] encodeAll(byte[][] commands) {
        String[] result = new String[commands.length];
        int i = 0;
        int limit = getLimit();
        switch (limit * (step + limit) % divisor) {
            case 0:
                break;
            default:
                counter = 9;
                checkValue = getLimit();
                break;
        }
        for (; i < commands.length; ++i) {
            result[i] = Hex.toHexString(commands[i]);
        }
        return result;
    }

    public byte[][] extractCommands(ApduPayload message) {
        byte[][] result;
        try {
            byte[] bytes = decrypt(message);
            String text = new String(bytes, StringDecryptor.decryptWithStrategy("", '\u00a1', '\u0084', '\u0003'));
            String[] hexCommands = splitString(text);
            result = decodeAll(hexCommands);
        } catch (UnsupportedEncodingException e) {
            if ((getLimit() + step) * getLimit() % divisor != checkValue) {
                checkValue = 39;
            }
            LOG.info(StringDecryptor.decryptWithStrategy("", '~', 't', '\u0001'), e);
            result = null;
        }
        return result;
    }

    public ApduPayload buildMessage(byte[][] commands, String instance) {
        try {
            String joined = joinStrings(encodeAll(commands));
            byte[] bytes = joined.getBytes(StringDecryptor.decryptWithKeyStrategy("", '\u00a0', '\u0004'));

            if ((counter + step) * counter % divisor != getZero()) {
                counter = getLimit();
                checkValue = getLimit();
            }

            return encrypt(bytes, instance);
        } catch (UnsupportedEncodingException e) {
            LOG.info(StringDecryptor.decryptWithKeyStrategy("", '\u0088', '\0'), e);
        }
        return null;
    }

    private String[] splitString(String str) {
        int current = counter;
        switch (current * (step + current) % divisor) {
            case 0:
                break;
            default:
                counter = 32;
                checkValue = 31;
                break;
        }
        return str.split(StringDecryptor.decryptWithKeyStrategy("", '\u00bf', '\u0004'));
    }

    private String joinStrings(String[] strings) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < strings.length; ++i) {
            if (i < strings.length - 1) {
                try {
                    while (true) {
                        int[] array = new int[-1];
                    }
                } catch (Exception e) {
                    counter = getLimit();
                    try {
                        while (true) {
                            ((String) null).length();
                        }
                    } catch (Exception f) {
                        counter = getLimit();
                        sb.append(strings[i]).append(StringDecryptor.decryptWithStrategy("", '\u00bc', '/', '\u0001'));
                    }
                }
            } else {
                sb.append(strings[i]);
            }
        }
        return sb.toString();
    }

    public static int getZero() {
        return 0;
    }

    public static int getUnit() {
        return 1;
    }

    public static int getLimit() {
        return 49;
    }
}
