// Stand-in for the Mobile Keys SDK (lock readers over BLE, secure element, credential service):
// OpeningTrigger, something that decides when to open a lock. A trigger added to the scan
// configuration's root trigger is started while scanning runs and stopped when it stops.
package com.assaabloy.mobilekeys.api.ble;

public abstract class OpeningTrigger {

    public void onStart() {
    }

    public void onStop() {
    }
}
