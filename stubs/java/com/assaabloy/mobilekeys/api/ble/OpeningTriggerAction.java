// Stand-in for the Mobile Keys SDK (lock readers over BLE, secure element, credential service):
// OpeningTriggerAction, a trigger's answer to a scanned reader; here only "do not open".
package com.assaabloy.mobilekeys.api.ble;

public final class OpeningTriggerAction {

    private static final OpeningTriggerAction NO_OPENING = new OpeningTriggerAction();

    private OpeningTriggerAction() {
    }

    public static OpeningTriggerAction noOpening() {
        return NO_OPENING;
    }
}
