// Stand-in for the Mobile Keys SDK (lock readers over BLE, secure element, credential service):
// ReaderConnectionParams, the timeouts (milliseconds) of a connection to a lock reader. No reader
// connection is made here; the values are the stand-in's own fixed settings.
package com.assaabloy.mobilekeys.api.ble;

public class ReaderConnectionParams {

    private final long apduFragmentTimeout = 1000;
    private final long apduTimeout = 3000;
    private final long connectionTimeout = 5000;
    private final long disconnectionTimeout = 2000;
    private final long idleTimeout = 10000;

    public long getApduFragmentTimeout() {
        return apduFragmentTimeout;
    }

    public long getApduTimeout() {
        return apduTimeout;
    }

    public long getConnectionTimeout() {
        return connectionTimeout;
    }

    public long getDisconnectionTimeout() {
        return disconnectionTimeout;
    }

    public long getIdleTimeout() {
        return idleTimeout;
    }
}
