// Stand-in for the Mobile Keys SDK's key identifier (what MobileKey.getIdentifier returns): the key's ADF OID and its id text.
package com.assaabloy.mobilekeys.api;

public class MobileKeyIdentifier {

    private byte[] oid;
    private String value;

    public MobileKeyIdentifier(byte[] oid, String value) {
        this.oid = oid.clone();
        this.value = value;
    }

    public byte[] oid() {
        return oid.clone();
    }

    public String value() {
        return value;
    }
}
