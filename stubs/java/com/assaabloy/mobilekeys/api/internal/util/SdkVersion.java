// Stand-in for the Mobile Keys SDK's com.assaabloy.mobilekeys.api.internal.util.SdkVersion: the
// library's version, here the stand-in's own.
package com.assaabloy.mobilekeys.api.internal.util;

public final class SdkVersion {

    private SdkVersion() {
    }

    public static String getApiVersion() {
        return "0.0.0-stand-in";
    }
}
