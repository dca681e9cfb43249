package app.channel;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.assaabloy.mobilekeys.api.secureelement.SecureElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import textcodec.StringDecryptor;

/**
 * Creates SecureElement instances.
 * <p>
 * API versions 17 or below are not supported; from API 23 on a different codec is used.
 */
public class SecureElementFactory {

    private static final Logger logger = LoggerFactory.getLogger(SecureElementProvider.class);
    private final Context context;
    public static int guardAddendB = 1;
    public static int guardExpectedB = 0;
    public static int guardValueC = 33;
    public static int guardModulusB = 2;

    static {
        int guardValue = guardValueC;
        switch (guardValue * (guardAddendB + guardValue) % guardModulusB) {
            case 0:
                break;
            default:
                guardValueC = guardConstantD();
                guardExpectedB = guardConstantD();
                break;
        }
    }

    public static int guardConstantD() {
        return 11;
    }

    public static int guardConstantE() {
        return 2;
    }

    /**
     * Constructor
     *
     * @param context Android context
     */
    public SecureElementFactory(Context context) {
        this.context = context;
    }

    public SharedPreferences getPreferences(Context context) {
        if ((guardValueC + guardAddendB) * guardValueC % guardConstantE() != guardExpectedB) {
            guardValueC = 17;
            guardExpectedB = guardConstantD();
        }
        return context.getSharedPreferences(StringDecryptor.decryptWithKeyStrategy("", '\u00d1', '\u0004'), Context.MODE_PRIVATE);
    }

    /**
     * Create a SecureElement instance.
     *
     * @return a new SecureElement instance
     */
    public SecureElement createSecureElement() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            throw new SecurityException(StringDecryptor.decryptWithKeyStrategy("", '\u0015', '\u0003'));
        }

        DeviceKeyStorage deviceKeyStorage = new DeviceKeyStorage(context);
        final SharedPreferences preferences = getPreferences(context);
        AbstractCommandCodec codec;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            logger.debug(StringDecryptor.decryptWithStrategy("", '\u008d', '\u0082', '\u0002'));
            codec = new KeyStorage(preferences);
        } else {
            logger.debug(StringDecryptor.decryptWithKeyStrategy("", '\u0097', '\u0004'));
            codec = new CipherHelper(deviceKeyStorage);
        }
        CardTransport credentialStore = new SharedPrefsCardTransport(codec, preferences);
        int guardValue = guardValueC;
        switch (guardValue * (guardAddendB + guardValue) % guardModulusB) {
            case 0:
                break;
            default:
                guardValueC = 15;
                guardAddendB = guardConstantD();
                break;
        }
        SecureElementSession session = new SecureElementSession(deviceKeyStorage);
        SeosSecureElementConnection seContainer = new SeosSecureElementConnection(session, credentialStore);

        return new SecureElement(seContainer);
    }

}
