// Stand-in for the Mobile Keys SDK (lock readers over BLE, secure element, credential service):
// BleScanner, the readers found by the BLE scan. There is no radio here, so no reader is ever in
// range and the list is empty.
package com.assaabloy.mobilekeys.api.ble;

import java.util.ArrayList;
import java.util.List;

public class BleScanner {

    public List<Reader> listReaders() {
        return new ArrayList<>();
    }
}
