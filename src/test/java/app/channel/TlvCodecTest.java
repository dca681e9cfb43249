/*
 * Checks TlvCodec's BER-TLV header handling on raw arrays: writing a tag and length, and reading
 * back the tag, value length, header length and whole TLV length. It covers the short and long
 * length forms, the indefinite form, and the headers it rejects with SW_WRONG_DATA.
 */
package app.channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import javacard.framework.ISO7816;
import javacard.framework.ISOException;
import org.junit.Test;

/** The BER-TLV rules SecureStorageApplet's readers rest on. */
public class TlvCodecTest {

    private static byte[] header(int tag, int length) {
        byte[] b = new byte[8];
        // writeTlv returns the end offset, which from a start of 0 is the header length, so the
        // copy keeps just the header.
        return Arrays.copyOf(b, TlvCodec.writeTlv(b, (short) 0, (short) tag, (short) length));
    }

    @Test
    public void lengthFormsAreWrittenAndReadBack() {
        // 127 fits the one-byte form; 200 needs 0x81 and one byte, 0xC8; 300 needs 0x82 and two
        // bytes, 0x01 0x2C = 256 + 44.
        assertArrayEquals(new byte[] {0x70, 0x7F}, header(0x70, 127));
        assertArrayEquals(new byte[] {0x5F, 0x20, (byte) 0x81, (byte) 0xC8}, header(0x5F20, 200));
        assertArrayEquals(new byte[] {0x70, (byte) 0x82, 0x01, 0x2C}, header(0x70, 300));
        for (int length : new int[] {127, 200, 300}) {
            byte[] h = header(0x5F20, length);
            assertEquals(length, TlvCodec.getValueLength(h, (short) 0));
            assertEquals(h.length, TlvCodec.getHeaderLength(h, (short) 0));
            assertEquals(h.length + length, TlvCodec.getTlvLength(h, (short) 0));
            assertEquals(0x5F20, TlvCodec.decodeTag(h, (short) 0));
        }
        // Four length bytes are accepted when the value fits: 0x00000100 is 256, and 2 tag/form
        // bytes + 4 length bytes + 256 = 262.
        byte[] fourLengthBytes = {0x70, (byte) 0x84, 0, 0, 0x01, 0x00};
        assertEquals(256, TlvCodec.getValueLength(fourLengthBytes, (short) 0));
        assertEquals(262, TlvCodec.getTlvLength(fourLengthBytes, (short) 0));
    }

    @Test
    public void indefiniteLengthIsMinusOneForTheValueAndRefusedForTheEnd() {
        // 0x80 marks the indefinite form, so the value length is -1 and the total length cannot be
        // computed.
        byte[] indefinite = {0x70, (byte) 0x80};
        assertEquals(-1, TlvCodec.getValueLength(indefinite, (short) 0));
        assertWrongData(() -> TlvCodec.getTlvLength(indefinite, (short) 0));
    }

    @Test
    public void threeByteTagsAndHighLengthBytesAreWrongData() {
        // The second tag byte 0x81 has its high bit set, so the tag would run to a third byte,
        // which the codec refuses.
        byte[] threeByteTag = {0x5F, (byte) 0x81, 0x01, 0x01};
        assertWrongData(() -> TlvCodec.getHeaderLength(threeByteTag, (short) 0));
        assertWrongData(() -> TlvCodec.getValueLength(threeByteTag, (short) 0));
        // Three length bytes 0x01 0x00 0x00 give 65536, which is past the largest short.
        byte[] tooLong = {0x70, (byte) 0x83, 0x01, 0x00, 0x00};
        assertWrongData(() -> TlvCodec.getValueLength(tooLong, (short) 0));
        assertWrongData(() -> TlvCodec.getTlvLength(tooLong, (short) 0));
    }

    private static void assertWrongData(Runnable action) {
        try {
            action.run();
            fail("no ISOException");
        } catch (ISOException e) {
            assertEquals(ISO7816.SW_WRONG_DATA, e.getReason());
        }
    }
}
