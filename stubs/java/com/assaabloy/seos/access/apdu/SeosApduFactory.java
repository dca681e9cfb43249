// Stand-in for the Seos card library's com.assaabloy.seos.access.apdu.SeosApduFactory: builds the ISO commands the library sends.
package com.assaabloy.seos.access.apdu;

public final class SeosApduFactory {

    private SeosApduFactory() {
    }

    /** GET RESPONSE (00 C0 00 00 00) after a 61xx status. */
    public static ApduCommand getResponseCommand(StatusWord status) {
        if (status != StatusWord.MORE_DATA) {
            throw new IllegalArgumentException("No response data waiting for status " + status);
        }
        return new ApduCommand(0x00, 0xC0, 0x00, 0x00, null, 0);
    }

    /** SELECT by AID (00 A4 04 00 Lc AID 00). */
    public static ApduCommand selectAidCommand(byte[] aid) {
        return new ApduCommand(0x00, 0xA4, 0x04, 0x00, aid, 0);
    }
}
