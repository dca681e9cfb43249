/*
 * Checks KeyId.fromBytes on hand-built DER octet strings. It takes the last complete string, which
 * must be eight bytes, and keeps it when a truncated one follows. It yields null for null input or
 * when the last complete string has the wrong size. It reports an id ending in 0xff as terminated.
 */
package app.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KeyIdTest {

    private static final byte[] ID = {1, 2, 3, 4, 5, 6, 7, (byte) 0xff};

    /**
     * Writes tag 0x04, a declared length and the value. The declared length may differ from the
     * real one to fake truncation, so octets({0xaa, 0xbb}, 2) gives 04 02 aa bb.
     */
    private static byte[] octets(byte[] value, int declaredLength) {
        final byte[] der = new byte[value.length + 2];
        der[0] = 0x04;
        der[1] = (byte) declaredLength;
        System.arraycopy(value, 0, der, 2, value.length);
        return der;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        final byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    @Test
    public void readsTheLastOctetStringOfDerBytes() {
        final KeyId keyId = KeyId.fromBytes(concat(octets(new byte[] {(byte) 0xaa, (byte) 0xbb}, 2), octets(ID, 8)));

        assertEquals("01020304050607ff", keyId.toHexString().toLowerCase());
        assertTrue(keyId.isTerminated());
        // Eight bytes ending in 8 rather than 0xff are not terminated.
        assertFalse(KeyId.fromBytes(octets(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, 8)).isTerminated());
    }

    @Test
    public void badInputGivesNoIdOrKeepsWhatWasReadBeforeTheError() {
        assertNull(KeyId.fromBytes(null));
        // Seven bytes are too short for an id.
        assertNull(KeyId.fromBytes(octets(new byte[] {1, 2, 3, 4, 5, 6, 7}, 7)));
        // The last complete string is only two bytes, so the result is null even though a valid
        // eight-byte string came first.
        assertNull(KeyId.fromBytes(concat(octets(ID, 8), octets(new byte[] {1, 2}, 2))));
        // an octet string cut short after a good one: the good one is kept
        assertEquals("01020304050607ff",
                KeyId.fromBytes(concat(octets(ID, 8), octets(new byte[] {1, 2}, 8))).toHexString().toLowerCase());
    }
}
