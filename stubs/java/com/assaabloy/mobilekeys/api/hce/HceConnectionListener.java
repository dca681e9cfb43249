// Stand-in for the Mobile Keys SDK (lock readers over BLE, secure element, credential service):
// HceConnectionListener, told when a reader opens or closes a card emulation (HCE) session.
package com.assaabloy.mobilekeys.api.hce;

public interface HceConnectionListener {

    void onHceSessionOpened();

    void onHceSessionClosed(int reason);

    void onHceSessionInfo(HceConnectionEvent.HceConnectionInfoType infoType);
}
