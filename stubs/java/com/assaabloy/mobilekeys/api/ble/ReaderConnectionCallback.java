// Stand-in for the Mobile Keys SDK (lock readers over BLE, secure element, credential service):
// ReaderConnectionCallback, which hands reader connection events to a registered listener. No reader
// connection is made here, so the listener is only kept until unregistered and never called.
package com.assaabloy.mobilekeys.api.ble;

import android.content.Context;

public class ReaderConnectionCallback {

    private ReaderConnectionListener listener;

    public ReaderConnectionCallback(Context context) {
    }

    public void registerReceiver(ReaderConnectionListener listener) {
        this.listener = listener;
    }

    public void unregisterReceiver() {
        listener = null;
    }
}
