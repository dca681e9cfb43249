// Stand-in for the Seos card library's com.assaabloy.seos.access.domain.OtpCounter: an OTP counter read from its big-endian bytes.
package com.assaabloy.seos.access.domain;

public class OtpCounter {

    private final long counter;

    public OtpCounter(byte[] bytes) {
        long value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        this.counter = value;
    }

    public long counter() {
        return counter;
    }
}
