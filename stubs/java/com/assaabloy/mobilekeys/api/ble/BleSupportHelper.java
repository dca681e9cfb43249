// Stand-in for the Mobile Keys SDK's com.assaabloy.mobilekeys.api.ble.BleSupportHelper: whether the
// device can talk to lock readers over Bluetooth LE.
package com.assaabloy.mobilekeys.api.ble;

import android.content.Context;
import android.content.pm.PackageManager;

public final class BleSupportHelper {

    private BleSupportHelper() {
    }

    public static boolean supportsBle(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }
}
