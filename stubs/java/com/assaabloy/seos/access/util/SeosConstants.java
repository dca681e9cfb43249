// Stand-in for the Seos card library's com.assaabloy.seos.access.util.SeosConstants: the applet AID the library selects.
package com.assaabloy.seos.access.util;

public final class SeosConstants {

    // A stand-in AID (proprietary RID range F0), not the real applet's.
    private static final byte[] SEOS_APPLET_AID = {(byte) 0xF0, 0x53, 0x45, 0x4F, 0x53, 0x00, 0x01};

    private SeosConstants() {
    }

    public static byte[] getSeosAppletAid() {
        return SEOS_APPLET_AID.clone();
    }
}
