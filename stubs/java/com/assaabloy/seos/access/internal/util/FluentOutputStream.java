// Stand-in for the Seos library's com.assaabloy.seos.access.internal.util.FluentOutputStream: a byte
// buffer whose writes chain.
package com.assaabloy.seos.access.internal.util;

import java.io.ByteArrayOutputStream;

public class FluentOutputStream {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public FluentOutputStream write(byte value) {
        out.write(value);
        return this;
    }

    public FluentOutputStream write(byte[] bytes) {
        out.write(bytes, 0, bytes.length);
        return this;
    }

    /** A BER-TLV length in its long form: 0x80 | byteCount, then byteCount bytes, big-endian. */
    public FluentOutputStream writeLength(int length, int byteCount) {
        out.write(0x80 | byteCount);
        for (int shift = 8 * (byteCount - 1); shift >= 0; shift -= 8) {
            out.write(length >>> shift);
        }
        return this;
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }
}
