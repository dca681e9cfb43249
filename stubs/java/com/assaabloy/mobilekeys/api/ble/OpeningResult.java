// Stand-in for the Mobile Keys SDK (lock readers over BLE, secure element, credential service):
// OpeningResult, how a reader connection ended. No reader connection is made here, so none is made.
package com.assaabloy.mobilekeys.api.ble;

public class OpeningResult {

    private OpeningStatus openingStatus;

    public OpeningStatus getOpeningStatus() {
        return openingStatus;
    }
}
