// Stand-in for the Mobile Keys SDK's com.assaabloy.mobilekeys.api.secureelement.AsynchronousUninstallParameters: where and what to acknowledge after an uninstall.
package com.assaabloy.mobilekeys.api.secureelement;

public class AsynchronousUninstallParameters {

    private final String acknowledgeUrl;
    private final String acknowledgeBody;

    public AsynchronousUninstallParameters(String acknowledgeUrl, String acknowledgeBody) {
        this.acknowledgeUrl = acknowledgeUrl;
        this.acknowledgeBody = acknowledgeBody;
    }

    public String getAcknowledgeUrl() {
        return acknowledgeUrl;
    }

    public String getAcknowledgeBody() {
        return acknowledgeBody;
    }
}
