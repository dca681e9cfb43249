/*
 * Exercises MobileKeysSettings over Robolectric SharedPreferences. Values written through one
 * instance are read by a fresh one. Construction copies the legacy checksum and HCE preference
 * files into the main settings and empties them. isSdkReady follows the build tags.
 * MobileKeysSdk.initialized is static state, so it is reset before each test and between readiness
 * checks.
 */
package app.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class MobileKeysSettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void sdkNotYetInitialised() {
        // The static flag survives between tests in the same JVM; clearing it lets each test start
        // uninitialised.
        MobileKeysSdk.initialized = false;
    }

    @Test
    public void settingsAreStoredAndReadBack() {
        MobileKeysSettings settings = new MobileKeysSettings(context);
        settings.setInvitationCode("ABCD-EFGH-IJKL-MNOP");
        settings.setLastSyncTime("key-1", 1234L);
        settings.setChecksum(42L);
        settings.setMigrationNeeded(true);
        String token = settings.generateAccessToken();

        MobileKeysSettings reread = new MobileKeysSettings(context);
        assertEquals("ABCD-EFGH-IJKL-MNOP", reread.getInvitationCode());
        assertEquals(1234L, reread.getLastSyncTime("key-1"));
        // A key with no stored sync time reads back as -1.
        assertEquals(-1L, reread.getLastSyncTime("key-2"));
        assertEquals(42L, reread.getChecksum());
        assertTrue(reread.isMigrationNeeded());
        // The generated token is persisted, not just returned.
        assertEquals(token, reread.getAccessToken());
    }

    @Test
    public void legacyPreferenceFilesMoveIntoTheSettings() {
        context.getSharedPreferences(MobileKeysSettings.LEGACY_CHECKSUM_PREFS, Context.MODE_PRIVATE).edit()
                .putLong(MobileKeysSettings.KEY_CHECKSUM, 7L).commit();
        context.getSharedPreferences(MobileKeysSettings.LEGACY_USES_HCE_PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(MobileKeysSettings.EMPTY_VALUE, true).commit();

        // Constructing the settings is enough to run the migration.
        new MobileKeysSettings(context);

        SharedPreferences settings = MobileKeysSettings.getPreferences(context);
        assertEquals(7L, settings.getLong(MobileKeysSettings.KEY_CHECKSUM, -1L));
        assertTrue(settings.getBoolean(MobileKeysSettings.EMPTY_VALUE, false));
        // Both legacy files are left empty after the move.
        assertTrue(context.getSharedPreferences(MobileKeysSettings.LEGACY_CHECKSUM_PREFS, Context.MODE_PRIVATE)
                .getAll().isEmpty());
        assertTrue(context.getSharedPreferences(MobileKeysSettings.LEGACY_USES_HCE_PREFS, Context.MODE_PRIVATE)
                .getAll().isEmpty());
    }

    @Test
    public void libraryStartsOnACleanDeviceOnly() {
        ShadowBuild.setTags("release-keys");
        assertTrue(new MobileKeysSettings(context).isSdkReady());

        // Cleared again so the second instance is checked from the same uninitialised state as the
        // first.
        MobileKeysSdk.initialized = false;
        ShadowBuild.setTags("test-keys");
        // A build tagged test-keys makes the library report not ready.
        assertFalse(new MobileKeysSettings(context).isSdkReady());
    }
}
