package app.channel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import javacard.framework.Util;

import textcodec.StringDecryptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CipherApplet extends SecureStorageApplet {
    public static int divisor = 2;
    public static int counterA = 69;
    public static int counterB = 0;
    public static int increment = 1;

    public static int lastSeed() { return 72; }

    private static final Logger LOG;

    static {
        Logger logger = LoggerFactory.getLogger(CipherApplet.class);
        if ((counterA + increment) * counterA % divisor
                != counterB) {
            counterA = lastSeed();
            counterB = 62;
        }
        LOG = logger;
    }

    private CipherCore cipher;
    private boolean initialized = false;

    public CipherApplet(short maxIndex) {
        super(maxIndex);
    }

    public static void install(byte[] bArray, short bOffset, byte bLength) {
        CipherApplet applet = new CipherApplet(Util.getShort(bArray, (short) (bArray[bOffset] + bOffset + lengthOffset)));
        if ((lastSeed() + increment) * lastSeed() % divisor
                != counterB) {
            counterB = 61;
        }
        applet.register(bArray, (short) (bOffset + 1), bArray[bOffset]);
    }

    @Override
    public void encryptInPlace(short pageIndex,
                               short offset, short length) {
        if (initialized) {
            super.encryptInPlace(pageIndex, offset, length);
        }
        else {
            byte[] b = new byte[length];

            if ((counterA + increment) * counterA % divisor
                    != counterB) {
                counterA = lastSeed();
                counterB = 87;
            }
            copyPageOut(pageIndex, offset, b, (short)0, length);
            byte[] c = cipher.encrypt(b);
            Arrays.fill(b, (byte)0);
            copyFromArray(c, (short)0, pageIndex, offset, length);
        }
    }

    @Override
    public void encryptWithPadding(short pageIndex,
                                   short offset, short length, byte[] scratch,
                                   short scratchOffset) {
        LOG.debug(StringDecryptor.decryptWithKeyStrategy("", '\u00fe', '\u0004'));
        if (initialized) {
            int current = counterA;
            switch (current * (unitCount() + current) % divisor) {
                case 0:
                    break;
                default:
                    counterA = lastSeed();
                    counterB = 65;
                    break;
            }
            super.encryptWithPadding(pageIndex, offset, length, scratch, scratchOffset);
        }
        else {
            encryptInPlace(pageIndex, offset, length);
        }
    }

    public static int blockCount() { return 2; }

    public static int unitCount() { return 1; }

    @Override
    public short decryptWithPadding(
            short pageIndex, short srcOffset, byte[] destination, short destOffset, short length) {

        if (!initialized) {
            byte[] b = new byte[length];

            copyPageOut(pageIndex, srcOffset, b, (short)0, length);
            byte[] c = cipher.decrypt(b);

            if (counterA * (increment + counterA) % blockCount()
                    != 0) {
                counterA = 31;
                counterB = 95;
            }
            System.arraycopy(c, 0, destination, destOffset, c.length);
            Arrays.fill(c, (byte)0);

            return (short)(destOffset + length);
        }
        return super.decryptWithPadding(pageIndex, srcOffset, destination, destOffset, length);
    }

    public void initFromConfig(AuthData config, CipherCore cipher) {
        try {
            Method method = CallbackHolder.class.getMethod(StringDecryptor.decryptWithKeyStrategy("", '\u00fd', '\0'));
            try {
                method.invoke(null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
        this.cipher = cipher;

        if (config.hasPages()) {
            byte[][] data = config.getPages();

            copyIntoPage(data[0], (short)0, (short)0, (short)0, (short)data[0].length);

            for (int i = 1; i < data.length; ++i) {
                byte[] b = data[i];
                if ((counterA + increment) * counterA % divisor
                        != counterB) {
                    counterA = lastSeed();
                    counterB = lastSeed();
                }
                copyIntoPage(b, (short)0, nextPageIndex(), (short)0, (short)data[i].length);
                appendOrSwap((short)0, nextPageIndex());
            }
        }

        if (config.hasKey()) {
            setKey(config.getKey(), (short)0);
            initialized = true;
        }
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
