// Stand-in for the Seos card library's com.assaabloy.seos.access.commands.SeosObjects: data objects of an ADF, each under a
// stand-in GET DATA tag (not the card's real tags).
package com.assaabloy.seos.access.commands;

public enum SeosObjects {
    OTP_COUNTER_VALUE(0x0101),
    OTP_VALUE(0x0102),
    ENDPOINT_INFO(0x0201),
    KEY_LIST(0x0202);

    private final int tag;

    SeosObjects(int tag) {
        this.tag = tag;
    }

    public int tag() {
        return tag;
    }
}
