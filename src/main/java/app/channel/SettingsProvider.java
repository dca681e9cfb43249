/*
 * Declares the library settings and device facts the code reads: feature flags for BLE, NFC and
 * HCE, device and version strings, and stored values with paired getters and setters.
 */
package app.channel;

/**
 * The library's settings and what it reports about the device.
 */
public interface SettingsProvider {

    boolean isBleSupported();

    /**
     * The sync time is kept per alias and written back by setLastSyncTime under that same alias.
     */
    long getLastSyncTime(String alias);

    String generateAccessToken();

    String getSdkVersion();

    String getDeviceModel();

    String getInvitationCode();

    boolean isHceEnabled();

    void setLastSyncTime(String alias, long timeMillis);

    boolean isMigrationNeeded();

    String getOmapiVersion();

    long getElapsedTime();

    String getSimOperatorName();

    long getChecksum();

    void initializeLibrary();

    String getOsVersion();

    String getManufacturer();

    String getAccessToken();

    void setChecksum(long checksum);

    String getPushType();

    void setInvitationCode(String invitationCode);

    boolean isHceSupported();

    void setMigrationNeeded(boolean needed);

    boolean isNfcEnabled();

    boolean isSdkReady();
}
