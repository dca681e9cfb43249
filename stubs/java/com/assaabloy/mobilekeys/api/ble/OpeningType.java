// Stand-in for the Mobile Keys SDK (lock readers over BLE, secure element, credential service):
// OpeningType, how a lock opening was triggered: by a tap, or by walking up to the reader (motion).
package com.assaabloy.mobilekeys.api.ble;

public enum OpeningType {
    TAP,
    MOTION
}
