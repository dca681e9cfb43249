// Stand-in for the Mobile Keys SDK's com.assaabloy.mobilekeys.api.MobileKeysProgressCallback: a callback that is also told each step.
package com.assaabloy.mobilekeys.api;

public interface MobileKeysProgressCallback extends MobileKeysCallback {

    void handleMobileKeysTransactionProgress(ProgressEvent event);
}
