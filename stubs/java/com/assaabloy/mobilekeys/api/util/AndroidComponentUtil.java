// Stand-in for the Mobile Keys SDK's com.assaabloy.mobilekeys.api.util.AndroidComponentUtil: whether
// one of the app's services is enabled.
package com.assaabloy.mobilekeys.api.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public final class AndroidComponentUtil {

    private AndroidComponentUtil() {
    }

    public static boolean isComponentEnabled(Context context, Class<?> service) {
        PackageManager packageManager = context.getPackageManager();
        ComponentName component = new ComponentName(context, service);
        int state = packageManager.getComponentEnabledSetting(component);
        if (state != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
            return state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        }
        try {
            return packageManager.getServiceInfo(component, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
