/*
 * Supplies the settings and device facts a mobile-keys client reads, backed by one private
 * SharedPreferences file and by Android system services. Construction moves values from two older
 * preference files into the current file while the static legacyMigrated flag is false, then
 * starts the SDK through initializeLibrary. Stored values such as the access token, invitation
 * code, checksum, migration flag and per-alias sync times are written with commit, so each setter
 * blocks until the file is written. Device queries like NFC, HCE, BLE, model and SIM operator are
 * read live on every call and never cached.
 */
package app.channel;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.assaabloy.mobilekeys.api.ble.BleSupportHelper;
import com.assaabloy.mobilekeys.api.hce.HceService;
import com.assaabloy.mobilekeys.api.internal.util.SdkVersion;
import com.assaabloy.mobilekeys.api.util.AndroidComponentUtil;

import java.io.File;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MobileKeysSettings implements SettingsProvider {

    public static final String PREFS_NAME = "mobileKeysProperties";
    public static final String KEY_ACCESS_TOKEN = "ACCESS_TOKEN";
    public static final String KEY_LAST_INVITATION_CODE = "lastInvitationCode";
    public static final String KEY_LAST_SYNC_TIME = "lastSyncTime";
    public static final String KEY_CHECKSUM = "checksum";

    public static final String VALUE_GCM = "GCM";
    public static final String UNKNOWN_VALUE = "UNKNOWN";
    public static final String EMPTY_VALUE = "";
    private static final Logger LOG = LoggerFactory.getLogger(MobileKeysSettings.class);

    private static final String KEY_MIGRATION_NEEDED = "migrationNeeded";

    /**
     * Process-wide flag checked by the constructor; while it stays false each new instance runs
     * the legacy migration again, and a repeat finds nothing to move once the old files have been
     * cleared.
     */
    private static boolean legacyMigrated;

    public static final String LEGACY_USES_HCE_PREFS = "propertiesUsesHce";
    public static final String LEGACY_CHECKSUM_PREFS = "propertiesChecksum";

    private final Context appContext;

    /**
     * Captured when the instance is created, so getElapsedTime measures from construction of this
     * object rather than from process start.
     */
    private long startTimeMillis = System.currentTimeMillis();

    static {
        legacyMigrated = false;
    }

    public MobileKeysSettings(Context context) {
        appContext = context;
        if (!legacyMigrated) {
		migrateLegacyPreferences();
	}
        initializeLibrary();
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private void deleteLegacyPreferenceFile(String legacyPreferenceName) {
        // Builds the shared_prefs directory as a sibling of the files directory, e.g. a files dir
        // of /data/data/pkg/files gives /data/data/pkg/shared_prefs, where Android keeps each
        // preference file as name.xml.
        String sharedPrefsDir = appContext.getFilesDir().getParent() + File.separator + "shared_prefs";
        File sharedPrefsFile = new File(sharedPrefsDir, legacyPreferenceName + ".xml");
        // A file that is already gone counts as deleted, so only a failed delete of an existing
        // file is logged.
        boolean deleted = !sharedPrefsFile.exists() || sharedPrefsFile.delete();
        if (!deleted) {
            LOG.debug("Failed to delete preference file: {}", sharedPrefsFile.getAbsolutePath());
        }
    }

    private SharedPreferences getSettings() {
        return appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Scopes sync times per alias, e.g. alias "door1" is stored under "door1_lastSyncTime".
     */
    private String syncTimeKey(String alias) {
        return alias + "_" + KEY_LAST_SYNC_TIME;
    }

    private void migrateLegacyPreferences() {
        SharedPreferences hcePrefs = appContext.getSharedPreferences(LEGACY_USES_HCE_PREFS, Context.MODE_PRIVATE);
        // Each legacy value is copied only if its key is present, then the old file is cleared and
        // deleted so later runs find nothing to copy; the false default on the read is never used
        // because of the contains check.
        if (hcePrefs.contains(EMPTY_VALUE)) {
            getSettings().edit().putBoolean(EMPTY_VALUE, appContext.getSharedPreferences(LEGACY_USES_HCE_PREFS, Context.MODE_PRIVATE).getBoolean(EMPTY_VALUE, false)).commit();
            appContext.getSharedPreferences(LEGACY_USES_HCE_PREFS, Context.MODE_PRIVATE).edit().clear().commit();
            deleteLegacyPreferenceFile(LEGACY_USES_HCE_PREFS);
        }

        SharedPreferences checkSumPrefs = appContext.getSharedPreferences(LEGACY_CHECKSUM_PREFS, Context.MODE_PRIVATE);
        // Same copy, clear and delete sequence for the checksum; the -1 default matches the one
        // getChecksum uses, though the contains check means a stored value is always present here.
        if (checkSumPrefs.contains(KEY_CHECKSUM)) {
            getSettings().edit().putLong(KEY_CHECKSUM, appContext.getSharedPreferences(LEGACY_CHECKSUM_PREFS, Context.MODE_PRIVATE).getLong(KEY_CHECKSUM, -1L)).commit();
            appContext.getSharedPreferences(LEGACY_CHECKSUM_PREFS, Context.MODE_PRIVATE).edit().clear().commit();
            deleteLegacyPreferenceFile(LEGACY_CHECKSUM_PREFS);
        }
    }

    @Override
    public boolean isBleSupported() {
        return BleSupportHelper.supportsBle(appContext);

    }

    @Override
    public long getLastSyncTime(String alias) {
        // Returns -1 when no sync has been recorded for the alias, so callers can tell
        // never-synced apart from a real timestamp.
        return getSettings().getLong(syncTimeKey(alias), -1L);
    }

    @Override
    public String generateAccessToken() {
        // Each call replaces the stored token with a fresh random UUID, so a token returned
        // earlier no longer matches getAccessToken.
        String newToken = UUID.randomUUID().toString();
        getSettings().edit().putString(KEY_ACCESS_TOKEN, newToken).commit();
        return newToken;
    }

    @Override
    public String getSdkVersion() {
        return SdkVersion.getApiVersion();
    }

    @Override
    public String getDeviceModel() {
        return Build.MODEL;
    }

    @Override
    public String getInvitationCode() {
        return getSettings().getString(KEY_LAST_INVITATION_CODE, null);
    }

    @Override
    public boolean isHceEnabled() {
	    return AndroidComponentUtil.isComponentEnabled(appContext, HceService.class);
    }

    public void registerPreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getSettings().registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void setLastSyncTime(String alias, long timeMillis) {
        getSettings().edit().putLong(syncTimeKey(alias), timeMillis).commit();
    }

    @Override
    public boolean isMigrationNeeded() {
        return getSettings().getBoolean(KEY_MIGRATION_NEEDED, false);
    }

    public void unregisterPreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getSettings().unregisterOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public String getOmapiVersion() {
        String versionName = UNKNOWN_VALUE;
        try {
            // Asks the package manager for the OMAPI service package; if it is not installed the
            // exception is ignored and UNKNOWN is returned, while a null versionName from an
            // installed package is passed through as null.
            PackageInfo pInfo = appContext.getPackageManager().getPackageInfo("org.simalliance.openmobileapi.service", 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return versionName;
    }

    @Override
    public long getElapsedTime() {
        return System.currentTimeMillis() - startTimeMillis;
    }

    @Override
    public String getSimOperatorName() {
        TelephonyManager manager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        String simCarrierName = manager.getSimOperatorName();
        // Both a null and an empty operator name map to UNKNOWN.
        return (simCarrierName == null || simCarrierName.isEmpty()) ? UNKNOWN_VALUE: simCarrierName;
    }

    @Override
    public long getChecksum() {
        return getSettings().getLong(KEY_CHECKSUM, -1L);
    }

    @Override
    public void initializeLibrary() {
        // Starts the SDK only when it is not yet initialized and RootDetector reports the device
        // as not rooted; on a rooted device this call leaves the SDK uninitialized, which
        // isSdkReady then reports as false.
        if (!MobileKeysSdk.initialized) {
            if (!RootDetector.isDeviceRooted(appContext)) {
                MobileKeysSdk.initialize();
            }
        }
    }

    @Override
    public String getOsVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }

    @Override
    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    @Override
    public String getAccessToken() {
        return getSettings().getString(KEY_ACCESS_TOKEN, null);
    }

    @Override
    public void setChecksum(long checksum) {
        getSettings().edit().putLong(KEY_CHECKSUM, checksum).commit();
    }

    @Override
    public String getPushType() {
        // Reports GCM as the push type on every device, without checking anything.
        return VALUE_GCM;
    }

    @Override
    public void setInvitationCode(String invitationCode) {
        getSettings().edit().putString(KEY_LAST_INVITATION_CODE, invitationCode).commit();
    }

    @Override
    public boolean isHceSupported() {
        return appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION);
    }

    @Override
    public void setMigrationNeeded(boolean needed) {
        getSettings().edit().putBoolean(KEY_MIGRATION_NEEDED, needed).commit();
    }

    @Override
    public boolean isNfcEnabled() {
        NfcManager manager = (NfcManager) appContext.getSystemService(Context.NFC_SERVICE);
        boolean result = false;

        // Either the NFC service or its default adapter can be null on devices without NFC, and
        // both cases report NFC as disabled.
        if (manager != null) {
            NfcAdapter adapter = manager.getDefaultAdapter();
            result = adapter != null && adapter.isEnabled();
        }
        return result;
    }

    @Override
    public boolean isSdkReady() {
        return MobileKeysSdk.initialized;
    }
}
