// Stand-in for the Mobile Keys SDK (lock readers over BLE, secure element, credential service):
// RssiSensitivity, the signal strength sensitivity of the reader scan. There is no radio here; the
// scan configuration keeps one fixed setting.
package com.assaabloy.mobilekeys.api.ble;

public enum RssiSensitivity {
    NORMAL(0);

    private final int value;

    RssiSensitivity(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
