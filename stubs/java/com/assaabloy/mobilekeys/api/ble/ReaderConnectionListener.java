// Stand-in for the Mobile Keys SDK (lock readers over BLE, secure element, credential service):
// ReaderConnectionListener, told when a connection to a lock reader opens, fails or closes.
package com.assaabloy.mobilekeys.api.ble;

public interface ReaderConnectionListener {

    void onReaderConnectionOpened(Reader reader, OpeningType openingType);

    void onReaderConnectionFailed(Reader reader, OpeningType openingType, OpeningStatus openingStatus);

    void onReaderConnectionClosed(Reader reader, OpeningResult openingResult);
}
