// Stand-in for the Mobile Keys SDK's com.assaabloy.mobilekeys.common.tools.ArrayUtils: defensive array copy.
package com.assaabloy.mobilekeys.common.tools;

public final class ArrayUtils {

    private ArrayUtils() {
    }

    public static byte[] copy(byte[] bytes) {
        return bytes == null ? null : bytes.clone();
    }
}
