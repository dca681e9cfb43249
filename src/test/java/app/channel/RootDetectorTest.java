/*
 * Checks RootDetector.isDeviceRooted under Robolectric by setting the build tags through
 * ShadowBuild and, in one case, adding a package to the shadow package manager, then expecting the
 * matching true or false answer.
 */
package app.channel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class RootDetectorTest {

    /**
     * All tests use the Robolectric application context; the third test registers its package
     * through this context's package manager.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void cleanDeviceIsNotRooted() {
        ShadowBuild.setTags("release-keys");
        assertFalse(RootDetector.isDeviceRooted(context));
    }

    @Test
    public void testKeysBuildIsRooted() {
        ShadowBuild.setTags("test-keys");
        assertTrue(RootDetector.isDeviceRooted(context));
    }

    @Test
    public void installedSuperuserAppIsRooted() {
        // Release tags keep the build-tag check from answering true, so only the installed package
        // can make this result true.
        ShadowBuild.setTags("release-keys");
        PackageInfo superuser = new PackageInfo();
        superuser.packageName = "com.ramdroid.appquarantine";
        shadowOf(context.getPackageManager()).installPackage(superuser);
        assertTrue(RootDetector.isDeviceRooted(context));
    }
}
