// Stand-in for the Mobile Keys SDK's PulseCallback: what a Pulse calls when it fires.
package com.assaabloy.mobilekeys.api.concurrency;

public interface PulseCallback {

    void onPulsation(Object payload);
}
