// Stand-in for the Mobile Keys SDK's com.assaabloy.mobilekeys.api.secureelement.SecureElement: holds the connection the SDK talks through.
package com.assaabloy.mobilekeys.api.secureelement;

public class SecureElement {

    private final SecureElementConnection connection;

    public SecureElement(SecureElementConnection connection) {
        this.connection = connection;
    }

    public SecureElementConnection getConnection() {
        return connection;
    }
}
