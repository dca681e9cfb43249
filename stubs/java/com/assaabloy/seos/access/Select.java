// Stand-in for the Seos card library's com.assaabloy.seos.access.Select: how a session selects its ADF.
// The stand-in's SELECT ADF command is 80 A5 04 00 Lc OID (not the card's real encoding).
package com.assaabloy.seos.access;

import com.assaabloy.seos.access.apdu.ApduCommand;

public class Select {

    private final byte[] oid;

    private Select(byte[] oid) {
        this.oid = oid.clone();
    }

    public static Select extendedSelectAdf(byte[] oid) {
        return new Select(oid);
    }

    public ApduCommand toApdu() {
        return new ApduCommand(0x80, 0xA5, 0x04, 0x00, oid, null);
    }
}
