// Stand-in for the Seos card library's com.assaabloy.seos.access.apdu.ApduResult: a response APDU (data + status word) read from its bytes.
package com.assaabloy.seos.access.apdu;

import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.util.Arrays;

public class ApduResult {

    private final byte[] bytes;

    public ApduResult(byte[] bytes) {
        if (bytes == null || bytes.length < 2) {
            throw new IllegalArgumentException("A response APDU has at least a status word");
        }
        this.bytes = bytes.clone();
    }

    public StatusWord status() {
        return StatusWord.fromBytes(bytes[bytes.length - 2], bytes[bytes.length - 1]);
    }

    /** The response data without the status word. */
    public byte[] data() {
        return Arrays.copyOf(bytes, bytes.length - 2);
    }

    /** SW1 61: more response data is waiting for a GET RESPONSE. */
    public boolean isMoreDataStatus() {
        return status() == StatusWord.MORE_DATA;
    }

    /** 9000 or 61xx. */
    public boolean isValidStatus() {
        return status() == StatusWord.NO_ERROR || isMoreDataStatus();
    }

    public String toHexString() {
        return HexUtils.toHex(bytes);
    }

    @Override
    public String toString() {
        return toHexString();
    }
}
