// Stand-in for the Mobile Keys SDK (lock readers over BLE, secure element, credential service):
// MobileKeysCallback, told how a MobileKeys transaction (start-up, endpoint setup, update) ended.
package com.assaabloy.mobilekeys.api;

public interface MobileKeysCallback {

    void handleMobileKeysTransactionCompleted();

    void handleMobileKeysTransactionFailed(MobileKeysException exception);
}
