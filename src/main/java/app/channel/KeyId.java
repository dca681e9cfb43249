/*
 * Wraps an eight-byte key identifier taken from DER-encoded data and renders it as hex. fromBytes
 * parses the input with the ASN.1 reader and keeps the last octet string found. It builds a KeyId
 * only when that string is exactly eight bytes long, and returns null otherwise. isTerminated
 * reports whether the identifier ends in 0xff.
 */
package app.channel;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.io.IOException;

import com.licel.jcardsim.bouncycastle.asn1.ASN1OctetString;
import com.licel.jcardsim.bouncycastle.asn1.ASN1InputStream;
import com.licel.jcardsim.bouncycastle.asn1.ASN1Primitive;

public final class KeyId {

    private static final int ID_LENGTH = 8;
    private static final byte TRAILER_BYTE = (byte)0xff;

    private byte[] bytes;

    public KeyId(final byte[] bytes) {
        this.bytes = ArrayUtils.copy(bytes);
    }

    /**
     * Null input, input with no octet string, and an octet string of any other length all give
     * null, so callers must null-check; for example, a ten-byte octet string yields null.
     */
    public static KeyId fromBytes(final byte[] bytes) {
        KeyId keyId = null;
        if (bytes != null) {
            final byte[] rawId = parseOctets(bytes);
            if (rawId.length == ID_LENGTH) {
                keyId = new KeyId(rawId);
            }
        }
        return keyId;
    }

    // Returns the octets of the last octet string in the DER data, or an empty array.
    private static byte[] parseOctets(final byte[] bytes) {
        byte[] ids = new byte[0];
        ASN1InputStream derReader = null;
        try {
            derReader = new ASN1InputStream(bytes);

            ASN1Primitive object;
            // readObject returns null at end of stream, which ends the loop. An IOException midway
            // also ends it, and keeps any octet string already read.
            while ( (object = derReader.readObject()) != null) {
                if (object instanceof ASN1OctetString) {
                    ids = ((ASN1OctetString)object).getOctets();
                }
            }
        } catch (IOException ignored) {
        } finally {
            if (derReader != null) {
                try {
                    derReader.close();
                } catch (IOException ex) {
                }
            }
        }
        return ids;
    }

    public String toHexString() {
        return HexUtils.toHex(bytes);
    }

    /**
     * Reads the final byte, so an empty identifier would throw. Instances built by fromBytes
     * always hold eight bytes.
     */
    public boolean isTerminated() {
        return bytes[bytes.length - 1] == TRAILER_BYTE;
    }

    @Override
    public String toString() {
        return toHexString();
    }
}
