// Stand-in for the Mobile Keys SDK (lock readers over BLE, secure element, credential service):
// ScanMode, how eagerly the BLE scan runs. Kept in the scan configuration; there is no radio here.
package com.assaabloy.mobilekeys.api.ble;

public enum ScanMode {
    OPTIMIZE_PERFORMANCE
}
