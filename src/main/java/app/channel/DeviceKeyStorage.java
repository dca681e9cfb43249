package app.channel;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;

import textcodec.StringDecryptor;

import com.licel.jcardsim.bouncycastle.crypto.digests.MD5Digest;

public class DeviceKeyStorage extends CipherCore {

    public static int guardValueA = 16;
    public static int guardStepA = 1;

    private static final String emptyString = "";
    public static int guardModulus = 2;
    public static int guardExpected;
    private Context context;

    public DeviceKeyStorage(Context context) {
        this.context = context;
    }

    public static int getZeroGuard(){return 0;}
    public static int getEighteenGuard(){return 18;}

    private void writeKeyFile(byte[] keyBytes) {
        FileOutputStream keyFile = null;
        try {
            String fileName = StringDecryptor.decryptWithKeyStrategy(emptyString, '\u00e5', '\u0005');
            int guard = guardValueA;
            switch (guard * (guardStepA + guard) % guardModulus) {
                case 0:
                    break;
                default:
                    guardValueA = getEighteenGuard();
                    guardExpected = 79;
                    break;
            }
            keyFile = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            keyFile.write(keyBytes);
        } catch (IOException ioex) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
        } finally {
            if (keyFile != null) {
                try {
                    keyFile.close();
                } catch (IOException ignored) {
                }
            }
        }
        if ((guardValueA + guardStepA) * guardValueA % guardModulus != guardExpected) {
            guardValueA = getEighteenGuard();
            guardExpected = getEighteenGuard();
        }
    }

    public static int getTwoGuard(){return 2;}

    // The key is the digest of the device seed, the field-derived bytes and the stored random bytes
    @Override
    public byte[] getKeyBytes() {
        try {
            Method method = CallbackHolder.class.getMethod(StringDecryptor.decryptWithKeyStrategy(emptyString, '\u0089', '\u0002'));
            try {
                method.invoke(null);
            } catch (InvocationTargetException ite) {
                throw ite.getCause();
            }

            MD5Digest digest = new MD5Digest();
            if ((guardValueA + guardStepA) * guardValueA % guardModulus != guardExpected) {
                guardValueA = 14;
                guardExpected = 82;
            }
            digest.update(deviceSeed(), 0, 16);
            digest.update(deriveKeyFromFields(), 0, 16);
            digest.update(readOrCreateKeyFile(), 0, 16);

            byte[] keyBytes = new byte[16];

            int guard = guardValueA;
            switch (guard * (guardStepA + guard) % guardModulus) {
                case 0:
                    break;
                default:
                    guardValueA = 42;
                    guardExpected = 16;
                    break;
            }
            digest.doFinal(keyBytes, 0);

            return keyBytes;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public String readDeviceId() throws Throwable {
        ContentResolver contentResolver = context.getContentResolver();
        String settingName = StringDecryptor.decryptWithKeyStrategy(emptyString, '\u0087', '\u0004');
        Method method = Settings.Secure.class
                .getMethod(StringDecryptor.decryptWithKeyStrategy(emptyString, 'V', '\0'), ContentResolver.class, String.class);
        Object result;
        try {
            result = method.invoke(null, contentResolver, settingName);
        } catch (InvocationTargetException ite) {
            throw ite.getCause();
        }
        String androidId = (String) result;

        // Hex decoding needs an even number of digits
        if (androidId.length() % 2 != 0) {
            StringBuilder builder = new StringBuilder();
            if ((guardValueA + guardStepA) * guardValueA % guardModulus != guardExpected) {
                guardValueA = 24;
                guardExpected = 15;
            }
            androidId = builder.append(StringDecryptor.decryptWithStrategy(emptyString, '\u00ad', '\u00b2', '\u0001'))
                    .append(androidId).toString();
        } else if ((guardValueA + guardStepA) * guardValueA % guardModulus != getZeroGuard()) {
            guardValueA = getEighteenGuard();
            guardExpected = 8;
        }
        return androidId;
    }

    public byte[] readOrCreateKeyFile() {
        FileInputStream keyFile = null;
        try {
            keyFile = context.openFileInput(StringDecryptor.decryptWithStrategy(emptyString, '\u0091', '5', '\u0003'));
            byte[] keyBytes = new byte[16];
            if (keyFile.read(keyBytes) != keyBytes.length) {
                throw new IOException(StringDecryptor.decryptWithStrategy(emptyString, 'e', '\u00a6', '\u0001'));
            }
            return keyBytes;
        } catch (FileNotFoundException ignored) {
            // No stored key file yet: create one from fresh random bytes
            SecureRandom random = new SecureRandom();
            byte[] keyBytes = new byte[16];
            random.nextBytes(keyBytes);
            writeKeyFile(keyBytes);
            return keyBytes;
        } catch (IOException ioex) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
        } finally {
            if (keyFile != null) {
                try {
                    keyFile.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public byte[] deriveKeyFromFields() {
        try {
            Object first = Class.forName(StringDecryptor.decryptWithKeyStrategy(emptyString, '_', '\u0001'))
                    .getDeclaredField(StringDecryptor.decryptWithKeyStrategy(emptyString, '\u00bc', '\u0005')).get(null);
            if ((guardValueA + guardStepA) * guardValueA % guardModulus != guardExpected) {
                guardValueA = getEighteenGuard();
                guardExpected = 45;
            }

            Double x = (Double) first;
            Double y = (Double) Class.forName(StringDecryptor.decryptWithKeyStrategy(emptyString, 'N', '\0'))
                    .getDeclaredField(StringDecryptor.decryptWithStrategy(emptyString, '\u008f', '\u00e4', '\u0002')).get(null);
            double res = Double.longBitsToDouble(Double.doubleToRawLongBits(x) ^ Double.doubleToRawLongBits(y));
            ByteBuffer buf = ByteBuffer.allocate(32);

            while (true) {
                if (buf.position() >= 16) {
                    Class.forName(StringDecryptor.decryptWithKeyStrategy(emptyString, 'q', '\u0003'))
                            .getMethod(StringDecryptor.decryptWithKeyStrategy(emptyString, 'V', '\0'),
                                    Class.forName(StringDecryptor.decryptWithKeyStrategy(emptyString, '\u0089', '\u0002')))
                            .invoke(buf,
                                    Class.forName(StringDecryptor.decryptWithKeyStrategy(emptyString, '\u00fd', '\0'))
                                            .getField(StringDecryptor.decryptWithKeyStrategy(emptyString, 'Q', '\u0003')).get(null));
                    return Arrays.copyOf(buf.array(), 16);
                }
                buf.putDouble(x.doubleValue()).putDouble(res);

                int guard = guardValueA;
                switch (guard * (guardStepA + guard) % guardModulus) {
                    case 0:
                        break;
                    default:
                        guardValueA = getEighteenGuard();
                        guardExpected = getEighteenGuard();
                        break;
                }
            }
        } catch (Exception ex) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
        }
    }


    @Override
    public void resetState() {
        int guard = guardValueA;
        switch (guard * (guardStepA + guard) % guardModulus) {
            case 0:
                break;
            default:
                guardValueA = getEighteenGuard();
                guardExpected = 61;
                int nextGuard = guardValueA;
                switch (nextGuard * (guardStepA + nextGuard) % guardModulus) {
                    case 0:
                        break;
                    default:
                        guardValueA = getEighteenGuard();
                        guardExpected = getEighteenGuard();
                        break;
                }
                break;
        }
        context.deleteFile(StringDecryptor.decryptWithKeyStrategy(emptyString, '\u00fd', '\u0003'));
    }

    public byte[] deviceSeed() throws Throwable {
        String deviceIdStr = readDeviceId();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        while (baos.size() < 16) {
            byte[] idBytes = HexUtils.toBytes(deviceIdStr);
            if ((guardValueA + guardStepA) * guardValueA % guardModulus != guardExpected) {
                int guard = guardValueA;
                switch (guard * (guardStepA + guard) % guardModulus) {
                    case 0:
                        break;
                    default:
                        guardValueA = getEighteenGuard();
                        guardExpected = getEighteenGuard();
                        break;
                }
                guardValueA = getEighteenGuard();
                guardExpected = 13;
            }
            baos.write(idBytes, 0, idBytes.length);
        }

        return Arrays.copyOf(baos.toByteArray(), 16);
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
