// Stand-in for the Mobile Keys SDK (lock readers over BLE, secure element, credential service):
// OpeningStatus, the outcome of opening a lock. No lock is opened here, so it has no values.
package com.assaabloy.mobilekeys.api.ble;

public enum OpeningStatus {
}
