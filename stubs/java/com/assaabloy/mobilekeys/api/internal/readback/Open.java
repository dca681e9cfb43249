// Stand-in for the Mobile Keys SDK's com.assaabloy.mobilekeys.api.internal.readback.Open: the body that opens a readback session (sent as JSON).
package com.assaabloy.mobilekeys.api.internal.readback;

public class Open {

    private final Long deviceId;
    private final String applicationId;
    private final String appSecret;

    public Open(Long deviceId, String applicationId, String appSecret) {
        this.deviceId = deviceId;
        this.applicationId = applicationId;
        this.appSecret = appSecret;
    }
}
