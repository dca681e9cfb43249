// Stand-in for the Mobile Keys SDK (lock readers over BLE, secure element, credential service):
// ManualOpeningTrigger, a trigger an app extends to decide itself what to do with scanned readers.
// When started it is told that no reader is in range, which is always the case here.
package com.assaabloy.mobilekeys.api.ble;

public class ManualOpeningTrigger extends OpeningTrigger {

    private final BleScanner bleScanner = new BleScanner();

    public void onNoReadersInRange() {
    }

    public OpeningTriggerAction onScanReceived(Reader reader) {
        return OpeningTriggerAction.noOpening();
    }

    public BleScanner getBleScanner() {
        return bleScanner;
    }
}
