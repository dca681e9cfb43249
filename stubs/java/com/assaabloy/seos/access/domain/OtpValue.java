// Stand-in for the Seos card library's com.assaabloy.seos.access.domain.OtpValue: an OTP value read as decimal digits (one per byte).
package com.assaabloy.seos.access.domain;

public class OtpValue {

    private final String formatted;

    public OtpValue(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append((char) ('0' + (b & 0xFF) % 10));
        }
        this.formatted = sb.toString();
    }

    public String formatted() {
        return formatted;
    }
}
