// Stand-in for the Mobile Keys SDK (lock readers over BLE, secure element, credential service):
// MobileKeysApi, the singleton the app initializes once and asks for MobileKeys and the reader
// connection controller.
package com.assaabloy.mobilekeys.api;

import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;

public class MobileKeysApi {

    private static final MobileKeysApi INSTANCE = new MobileKeysApi();

    private MobileKeys mobileKeys;
    private ReaderConnectionController readerConnectionController;

    private MobileKeysApi() {
    }

    public static MobileKeysApi getInstance() {
        return INSTANCE;
    }

    /**
     * Each call starts from a fresh endpoint (not set up, no keys) and a fresh controller over the
     * given scan configuration. The application calls it once per process start.
     */
    public void initialize(Context context, ApiConfiguration apiConfiguration, ScanConfiguration scanConfiguration) {
        mobileKeys = new MobileKeys();
        readerConnectionController = new ReaderConnectionController(scanConfiguration);
    }

    public boolean isInitialized() {
        return mobileKeys != null;
    }

    public MobileKeys getMobileKeys() {
        return mobileKeys;
    }

    public ReaderConnectionController getReaderConnectionController() {
        return readerConnectionController;
    }
}
