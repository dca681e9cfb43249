package app.channel;

import android.content.Context;
import android.content.SharedPreferences;

import org.b.b_2;
import org.b.c_2;

public class SharedPrefsCredentialStore implements CredentialStore {
    private static final b_2 log = c_2.a(SharedPrefsCredentialStore.class);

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
        keyName = CipherRegistry.decodeSingleKey(keyName, '\u00cb', '\u0005');
        keyAlias = CipherRegistry.decodeSingleKey(keyAlias, '±', '\u0004');
        keySlot = CipherRegistry.decodeSingleKey(keySlot, 'æ', '\u0001');
        String _keyLabel = keyLabel;
        checkValue = 49;
        checkMultiplier = 2;
        checkAddend = 1;
        checkTarget = 0;
        if ((checkValue + checkAddend) * checkValue % checkMultiplier != checkTarget) {
            checkValue = computeCheckTarget();
            checkTarget = 14;
        }
        keyLabel = CipherRegistry.decodeSingleKey(_keyLabel, '_', '\u0003');
    }

    private final Context context;
    private final SharedPreferences prefs;

    public SharedPrefsCredentialStore(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(CipherRegistry.decodeKeyed("", '\u0014', 'x', '\u0003'), Context.MODE_PRIVATE);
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
        if (prefs.getString(CipherRegistry.decodeSingleKey("", 'g', '\u0004'), null) != null
                && prefs.getString(CipherRegistry.decodeSingleKey("", '\u00ef', '\u0001'), null) == null) {
            AbstractCommandCodec cipher = createCipher();

            String encodedBlob = prefs.getString(CipherRegistry.decodeSingleKey("", '\u001d', '\u0003'), null);
            String encodedFootprint = prefs.getString(CipherRegistry.decodeKeyed("", 'µ', '÷', '\u0002'), null);

            ApduPayload apduPayload = new ApduPayload(encodedBlob,
                    ApduPayload.BlobEncoding.DEFAULT, encodedFootprint, ApduPayload.BlobEncoding.DEFAULT, null);
            byte[] decrypted = cipher.decrypt(apduPayload);
            if (decrypted.length < MAX_BLOB_SIZE) {
                log.c(CipherRegistry.decodeSingleKey("", '¤', '\u0002'), decrypted.length, MAX_BLOB_SIZE);
                // pad the blob to the maximum size and store it re-encrypted
                byte[] filled = new byte[MAX_BLOB_SIZE];
                System.arraycopy(decrypted, 0, filled, 0, decrypted.length);
                ApduPayload applyEblob = cipher.encrypt(filled, null);
                SharedPreferences.Editor preferencesEditor = prefs.edit();
                preferencesEditor.putString(CipherRegistry.decodeKeyed("", 'w', '?', '\u0002'), applyEblob.getEncryptedValue());
                preferencesEditor.putString(CipherRegistry.decodeSingleKey("", 'k', '\u0001'), applyEblob.getEncryptedIv());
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
