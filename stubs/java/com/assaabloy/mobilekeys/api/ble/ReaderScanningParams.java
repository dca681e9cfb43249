// Stand-in for the Mobile Keys SDK (lock readers over BLE, secure element, credential service):
// ReaderScanningParams, the timing (milliseconds) of the reader scan. There is no radio here; the
// values are the stand-in's own fixed settings.
package com.assaabloy.mobilekeys.api.ble;

public class ReaderScanningParams {

    private final long scanCleanupInterval = 1000;
    private final long scanTimeout = 5000;

    public long getScanCleanupInterval() {
        return scanCleanupInterval;
    }

    public long getScanTimeout() {
        return scanTimeout;
    }
}
