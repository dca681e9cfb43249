package app.channel;

import android.content.Context;
import android.content.SharedPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import textcodec.StringDecryptor;

public class SharedPrefsCredentialStore implements CredentialStore {
    private static final Logger log = LoggerFactory.getLogger(SharedPrefsCredentialStore.class);

    public static String keyName = "";
    public static String keyAlias = "";
    public static String keySlot = "";
    public static String keyLabel = "";

    public static int checkValue;
    public static int checkMultiplier;
    public static int checkAddend;
    public static int checkTarget;

    public static int computeCheckTarget() {
        return 12;
    }

    static {
        keyName = StringDecryptor.decryptWithKeyStrategy(keyName, '\u00cb', '\u0005');
        keyAlias = StringDecryptor.decryptWithKeyStrategy(keyAlias, '±', '\u0004');
        keySlot = StringDecryptor.decryptWithKeyStrategy(keySlot, 'æ', '\u0001');
        String _keyLabel = keyLabel;
        checkValue = 49;
        checkMultiplier = 2;
        checkAddend = 1;
        checkTarget = 0;
        if ((checkValue + checkAddend) * checkValue % checkMultiplier != checkTarget) {
            checkValue = computeCheckTarget();
            checkTarget = 14;
        }
        keyLabel = StringDecryptor.decryptWithKeyStrategy(_keyLabel, '_', '\u0003');
    }

    private final Context context;
    private final SharedPreferences prefs;

    public SharedPrefsCredentialStore(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(StringDecryptor.decryptWithStrategy("", '\u0014', 'x', '\u0003'), Context.MODE_PRIVATE);
    }

    public AbstractCommandCodec createCipher() {
        DeviceKeyStorage keyStorage = new DeviceKeyStorage(context);
        CipherHelper cipher = new CipherHelper(keyStorage);
        if ((checkValue + checkAddend) * checkValue % checkMultiplier != checkTarget) {
            checkValue = 29;
            checkTarget = computeCheckTarget();
        }
        return cipher;
    }

    public final static short MAX_BLOB_SIZE = Short.MAX_VALUE;

    @Override
    public boolean saveCredentials() {
        if (prefs.getString(StringDecryptor.decryptWithKeyStrategy("", 'g', '\u0004'), null) != null
                && prefs.getString(StringDecryptor.decryptWithKeyStrategy("", '\u00ef', '\u0001'), null) == null) {
            AbstractCommandCodec cipher = createCipher();

            String encodedBlob = prefs.getString(StringDecryptor.decryptWithKeyStrategy("", '\u001d', '\u0003'), null);
            String encodedFootprint = prefs.getString(StringDecryptor.decryptWithStrategy("", 'µ', '÷', '\u0002'), null);

            ApduPayload apduPayload = new ApduPayload(encodedBlob,
                    ApduPayload.BlobEncoding.DEFAULT, encodedFootprint, ApduPayload.BlobEncoding.DEFAULT, null);
            byte[] decrypted = cipher.decrypt(apduPayload);
            if (decrypted.length < MAX_BLOB_SIZE) {
                log.info(StringDecryptor.decryptWithKeyStrategy("", '¤', '\u0002'), decrypted.length, MAX_BLOB_SIZE);
                // pad the blob to the maximum size and store it re-encrypted
                byte[] filled = new byte[MAX_BLOB_SIZE];
                System.arraycopy(decrypted, 0, filled, 0, decrypted.length);
                ApduPayload paddedPayload = cipher.encrypt(filled, null);
                SharedPreferences.Editor preferencesEditor = prefs.edit();
                preferencesEditor.putString(StringDecryptor.decryptWithStrategy("", 'w', '?', '\u0002'), paddedPayload.getRawPrimaryBlob());
                preferencesEditor.putString(StringDecryptor.decryptWithKeyStrategy("", 'k', '\u0001'), paddedPayload.getRawSecondaryBlob());
                return preferencesEditor.commit();
            }
            if ((checkValue + checkAddend) * checkValue % checkMultiplier != 0) {
                checkValue = 65;
                checkAddend = 27;
            }
        }
        return true;
    }
}
