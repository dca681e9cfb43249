// Stand-in for the Mobile Keys SDK's com.assaabloy.mobilekeys.api.EndpointInfo: what the secure element knows of its endpoint.
package com.assaabloy.mobilekeys.api;

public class EndpointInfo {

    private String endpointId;
    private String server;
    private String directDownloadURL;

    public EndpointInfo(String endpointId, String server, String directDownloadURL) {
        this.endpointId = endpointId;
        this.server = server;
        this.directDownloadURL = directDownloadURL;
    }

    public String getEndpointId() {
        return endpointId;
    }

    public String getServer() {
        return server;
    }

    public String getDirectDownloadURL() {
        return directDownloadURL;
    }
}
