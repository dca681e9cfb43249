// Stand-in for the Mobile Keys SDK (lock readers over BLE, secure element, credential service):
// ReaderConnectionController, which scans for lock readers and answers card emulation (HCE). There is
// no radio here: scanning starts and stops the opening triggers of the scan configuration, and no
// reader is ever in range.
package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.api.ble.BleScanner;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;

import java.util.List;

public class ReaderConnectionController {

    private final ScanConfiguration scanConfiguration;
    private final BleScanner bleScanner = new BleScanner();

    ReaderConnectionController(ScanConfiguration scanConfiguration) {
        this.scanConfiguration = scanConfiguration;
    }

    public ScanConfiguration getScanConfiguration() {
        return scanConfiguration;
    }

    /** Starts the triggers added to the root opening trigger; does nothing while scanning. */
    public void startScanning() {
        scanConfiguration.getRootOpeningTrigger().onStart();
    }

    /** Stops the running triggers; does nothing while not scanning. */
    public void stopScanning() {
        scanConfiguration.getRootOpeningTrigger().onStop();
    }

    /** No card emulation here: nothing to enable. */
    public void enableHce() {
    }

    public void disableHce() {
    }

    public int countReaders() {
        return listReaders().size();
    }

    public List<Reader> listReaders() {
        return bleScanner.listReaders();
    }
}
