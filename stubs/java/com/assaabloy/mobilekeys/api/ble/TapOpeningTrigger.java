// Stand-in for the Mobile Keys SDK (lock readers over BLE, secure element, credential service):
// TapOpeningTrigger, which opens a reader in range when the phone is tapped. No reader is ever in
// range here, so it never opens anything.
package com.assaabloy.mobilekeys.api.ble;

import android.content.Context;

public class TapOpeningTrigger extends OpeningTrigger {

    public TapOpeningTrigger(Context context) {
    }
}
