/*
 * Checks AdvertisementParser on hand-built BLE advertising payloads. Each element is built by ad
 * and chained by join. A parser carries a registry of reader configs keyed by number. The first
 * test covers a full payload with flags, a 128-bit UUID, manufacturer data and a name, plus
 * key-only lookup through parseConfig. The second shows that truncated, unknown or short elements
 * are skipped and leave defaults, while values read before the bad element are kept.
 */
package app.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.util.SparseArray;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdvertisementParserTest {

    private static final UUID READER_UUID = UUID.fromString("11223344-5566-7788-99aa-bbccddeeff00");

    /**
     * Builds one length-type-value element whose length byte counts the type byte plus the value,
     * so ad(0x09, "Lock") gives 5, 0x09, 'L', 'o', 'c', 'k'.
     */
    private static byte[] ad(int type, byte... value) {
        final byte[] out = new byte[value.length + 2];
        out[0] = (byte) (value.length + 1);
        out[1] = (byte) type;
        System.arraycopy(value, 0, out, 2, value.length);
        return out;
    }

    private static byte[] join(byte[]... parts) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /**
     * Type 0x07 carries a 128-bit service UUID in little-endian order, so the least significant
     * half is written first and each half is byte-reversed.
     */
    private static byte[] uuidAd(UUID uuid) {
        return ad(0x07, ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
                .putLong(uuid.getLeastSignificantBits()).putLong(uuid.getMostSignificantBits()).array());
    }

    @Test
    public void parsesServiceUuidReaderConfigAndName() {
        final SparseArray<byte[]> known = new SparseArray<>();
        // Registry key 303 is 0x012f, which is the key bytes 0x2f, 0x01 read little-endian, as the
        // parseConfig check below relies on.
        known.put(303, new byte[] {0x2f, 0x01, 10, 20, 30, 40});
        final AdvertisementParser parser = new AdvertisementParser(known);

        // The manufacturer element's key 0x2e, 0x01 is not registered, so the expected config
        // comes from its own six trailing bytes, with flag 1 read as true and 9 as the only set
        // member.
        final AdvertisementData data = parser.parse(join(ad(0x01, (byte) 0x06), uuidAd(READER_UUID),
                ad(0xff, (byte) 0x2e, (byte) 0x01, (byte) 1, (byte) 2, (byte) 3, (byte) 4, (byte) 1, (byte) 9),
                ad(0x09, "Lock".getBytes())));

        assertEquals(READER_UUID, data.getServiceUuid());
        assertEquals(new ReaderConfig((byte) 1, (byte) 2, (byte) 3, (byte) 4, true, Collections.singleton((byte) 9)),
                data.getReaderConfig());
        assertEquals("Lock", data.getName());
        // a key alone selects the config registered for it
        assertEquals(new ReaderConfig((byte) 10, (byte) 20, (byte) 30, (byte) 40, false, Collections.<Byte>emptySet()),
                parser.parseConfig(new byte[] {0x2f, 0x01}));
        // The static UUID reader steps over a preceding shortened-name element (type 0x08) to
        // reach the UUID.
        assertEquals(READER_UUID, AdvertisementParser.parseServiceUuid(join(ad(0x08, (byte) 'x'), uuidAd(READER_UUID))));
    }

    @Test
    public void truncatedOrUnknownDataFallsBackToDefaults() {
        // An empty registry, so no key can select a registered config.
        final AdvertisementParser parser = new AdvertisementParser(new SparseArray<byte[]>());

        // cut short inside the UUID element: the name read before it stays
        AdvertisementData data = parser.parse(join(ad(0x08, "Lock".getBytes()), new byte[] {17, 0x07, 1, 2, 3}));
        // The element declaring 17 bytes has only three left, so no UUID is taken and the class
        // default is returned.
        assertEquals(AdvertisementParser.SERVICE_UUID, data.getServiceUuid());
        assertEquals("Lock", data.getName());
        // A trailing element cut off after its type byte does not discard the complete UUID read
        // before it.
        assertEquals(READER_UUID, AdvertisementParser.parseServiceUuid(join(uuidAd(READER_UUID), new byte[] {9, 0x08})));

        // unknown tags, a 15-byte UUID and a manufacturer element without a full key are skipped
        data = parser.parse(join(ad(0x16, (byte) 1, (byte) 2), ad(0x07, new byte[15]), ad(0xff, (byte) 0x2e)));
        // Neither the service-data element (0x16) nor the 15-byte UUID element changes the UUID.
        assertEquals(AdvertisementParser.SERVICE_UUID, data.getServiceUuid());
        // assertSame requires the shared default instance itself, not an equal copy.
        assertSame(AdvertisementParser.DEFAULT_CONFIG, data.getReaderConfig());
        // With no name element the name is the empty string, not null.
        assertEquals("", data.getName());
    }
}
