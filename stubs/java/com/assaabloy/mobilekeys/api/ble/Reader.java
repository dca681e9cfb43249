// Stand-in for the Mobile Keys SDK (lock readers over BLE, secure element, credential service):
// Reader, a lock reader seen by the BLE scan. No reader is ever in range here, so none is made.
package com.assaabloy.mobilekeys.api.ble;

public class Reader {

    private boolean inMotionRange;
    private String address;
    private String name;

    /** The stand-in's own: a reader with the given Bluetooth address and name, for tests. */
    public Reader(String address, String name) {
        this.address = address;
        this.name = name;
    }

    public String address() {
        return address;
    }

    public String getName() {
        return name;
    }

    public boolean isInMotionRange() {
        return inMotionRange;
    }
}
