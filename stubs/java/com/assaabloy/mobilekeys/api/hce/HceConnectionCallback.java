// Stand-in for the Mobile Keys SDK (lock readers over BLE, secure element, credential service):
// HceConnectionCallback, which hands card emulation (HCE) session events to a registered listener.
// No session is opened here, so the listener is only kept until unregistered and never called.
package com.assaabloy.mobilekeys.api.hce;

import android.content.Context;

public class HceConnectionCallback {

    private HceConnectionListener listener;

    public HceConnectionCallback(Context context) {
    }

    public void registerReceiver(HceConnectionListener listener) {
        this.listener = listener;
    }

    public void unregisterReceiver() {
        listener = null;
    }
}
