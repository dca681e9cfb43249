// Stand-in for the Mobile Keys SDK (lock readers over BLE, secure element, credential service):
// HceConnectionEvent, a card emulation (HCE) session event. No session is opened here, so its info
// type has no values.
package com.assaabloy.mobilekeys.api.hce;

public class HceConnectionEvent {

    public enum HceConnectionInfoType {
    }
}
