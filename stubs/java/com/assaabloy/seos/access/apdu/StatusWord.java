// Stand-in for the Seos card library's com.assaabloy.seos.access.apdu.StatusWord: the ISO 7816 status words the library tells apart.
package com.assaabloy.seos.access.apdu;

public enum StatusWord {
    NO_ERROR(0x90, 0x00),
    MORE_DATA(0x61, 0x00),
    WRONG_LENGTH(0x67, 0x00),
    FILE_NOT_FOUND(0x6A, 0x82),
    INS_NOT_SUPPORTED(0x6D, 0x00),
    UNKNOWN(0x6F, 0x00);

    private final int sw1;
    private final int sw2;

    StatusWord(int sw1, int sw2) {
        this.sw1 = sw1;
        this.sw2 = sw2;
    }

    public byte[] toBytes() {
        return new byte[] {(byte) sw1, (byte) sw2};
    }

    /** The status word of the two bytes; any 61xx is MORE_DATA, anything not listed is UNKNOWN. */
    public static StatusWord fromBytes(byte sw1, byte sw2) {
        int s1 = sw1 & 0xFF;
        int s2 = sw2 & 0xFF;
        for (StatusWord word : values()) {
            if (word.sw1 == s1 && (word == MORE_DATA || word.sw2 == s2)) {
                return word;
            }
        }
        return UNKNOWN;
    }
}
