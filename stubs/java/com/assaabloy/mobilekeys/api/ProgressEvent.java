// Stand-in for the Mobile Keys SDK's com.assaabloy.mobilekeys.api.ProgressEvent: one step of a running transaction.
package com.assaabloy.mobilekeys.api;

public class ProgressEvent {

    private final ProgressType type;

    public ProgressEvent(ProgressType type) {
        this.type = type;
    }

    public ProgressType getType() {
        return type;
    }
}
