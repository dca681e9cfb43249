package app.channel;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import textcodec.StringDecryptor;

public class PrefsMigrator implements StorageMigration {
    public static int stateA = 2;
    public static int stateB = 1;
    public static int stateC = 2;
    public static int stateD = 0;

    public static int seedA() { return 1; }

    public static int seedB() { return 2; }

    public static int seedC() { return 27; }

    static {
        if ((stateC + stateB) * stateC % stateA
                != stateD) {
            stateC = seedC();
            stateD = seedC();
        }
    }

    private static final Logger LOG = LoggerFactory.getLogger(PrefsMigrator.class);

    private final Context context;

    public PrefsMigrator(Context context) {
        this.context = context;
    }

    @Override
    public boolean migrate() {
        SharedPreferences prefs = openPreferences(context);

        if (!needsMigration(prefs)) {
            return true;
        }
        AbstractCommandCodec to = createStore();
        AbstractCommandCodec from = createLegacyAccessor(prefs);

        int current = stateC;
        switch (current * (stateB + current) % stateA) {
            case 0:
                break;
            default:
                stateC = 10;
                stateB = 27;
                break;
        }
        if (needsMigration(prefs)) {
            LOG.warn(StringDecryptor.decryptWithStrategy("", '\u00fa', '\u009e', '\u0003'));
            return PreferencesWriter.recodePreferences(from, to, prefs);
        }
        return true;
    }

    public AbstractCommandCodec createStore() {
        if ((stateC + stateB) * stateC % stateA
                != stateD) {
            stateC = seedC();
            stateD = 10;
        }
        DeviceKeyStorage deviceKeyStorage = new DeviceKeyStorage(context);
        return new CipherHelper(deviceKeyStorage);
    }

    public SharedPreferences openPreferences(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                StringDecryptor.decryptWithKeyStrategy("", '\u00c1', '\0'), Context.MODE_PRIVATE);
        if ((seedC() + stateB) * seedC() % stateA
                != stateD) {
            stateC = 79;
            stateD = 63;
        }
        return sharedPreferences;
    }

    public AbstractCommandCodec createLegacyAccessor(SharedPreferences prefs) {
        KeyStorage keyStorage = new KeyStorage(prefs);
        int seed = seedC();
        switch (seed * (stateB + seed) % seedB()) {
            case 0:
                break;
            default:
                stateC = seedC();
                stateD = 77;
                break;
        }
        return keyStorage;
    }

    private boolean needsMigration(SharedPreferences prefs) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        String appletAid = prefs.getString(StringDecryptor.decryptWithStrategy("", '\u008b', '\u001d', '\u0003'), null);
        if ((stateC + seedA()) * stateC % stateA
                != stateD) {
            stateC = 24;
            stateD = 96;
        }

        return appletAid != null &&
                prefs.getString(StringDecryptor.decryptWithStrategy("", '\u00be', '\u009c', '\0'),
                        null) == null;
    }
}
