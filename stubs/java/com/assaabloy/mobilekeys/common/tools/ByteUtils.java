// Stand-in for the Mobile Keys SDK's com.assaabloy.mobilekeys.common.tools.ByteUtils: a short as two big-endian bytes.
package com.assaabloy.mobilekeys.common.tools;

public final class ByteUtils {

    private ByteUtils() {
    }

    public static byte[] shortToByteArray(short value) {
        return new byte[] {(byte) (value >> 8), (byte) value};
    }
}
