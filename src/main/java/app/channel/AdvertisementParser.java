/*
 * Turns a raw advertisement payload into a service UUID, a reader configuration and a name. It
 * reads elements from a TlvReader until readObject returns null, and a later element of the same
 * type overwrites an earlier one. The constructor builds a table of reader configurations keyed by
 * integer. parseConfig then picks an entry from that table using the first two bytes of the
 * manufacturer element. Any exception during the scan is logged, and parse returns what it
 * gathered so far, with defaults for the rest.
 */
package app.channel;

import android.util.SparseArray;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdvertisementParser {

    private static final Logger log = LoggerFactory.getLogger(AdvertisementParser.class);

    private static final byte AD_TYPE_MANUFACTURER = (byte) 0xff;
    private static final byte AD_TYPE_UUID128 = 0x7;
    private static final byte AD_TYPE_SHORT_NAME = 0x8;
    private static final byte AD_TYPE_FULL_NAME = 0x9;

    private static final byte CONFIG_BYTE_1 = (byte) 0xd8;
    private static final byte CONFIG_BYTE_2 = (byte) 0xce;
    private static final byte CONFIG_BYTE_3 = (byte) 0xbf;

    public static final ReaderConfig DEFAULT_CONFIG =
            new ReaderConfig(AD_TYPE_MANUFACTURER, CONFIG_BYTE_1, CONFIG_BYTE_3, CONFIG_BYTE_2, false, Collections.emptySet());

    public static final UUID SERVICE_UUID = UUID.fromString("ff29052e-75b8-40cb-b41c-2404a5a31a53");

    /**
     * Maps a configuration key to the ReaderConfig that a manufacturer element with that key is
     * parsed over; this file fills it only in the constructor.
     */
    public SparseArray<ReaderConfig> configs = new SparseArray<>();

    public AdvertisementParser(SparseArray<byte[]> readerConfigMap) {
        // SparseArray.append behaves like put when the key is not above the largest key present,
        // so a supplied entry under 302 replaces this seeded default.
        configs.append(302, DEFAULT_CONFIG);

        for (int i = 0; i < readerConfigMap.size(); i++) {
            final int key = readerConfigMap.keyAt(i);
            // Each supplied byte array is parsed over DEFAULT_CONFIG, never over another supplied
            // entry.
            final ReaderConfig config = ReaderConfig.parse(readerConfigMap.valueAt(i), DEFAULT_CONFIG);
            configs.append(key, config);
        }
    }

    // Reads a 128-bit UUID stored as two little-endian longs, least significant half first.
    private static UUID parseUuid(byte[] data) {
        final ByteBuffer bb = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        final long low = bb.getLong();
        final long hi = bb.getLong();
        // The UUID constructor takes the most significant half first. A buffer whose first byte is
        // 0x01 and all others zero gives low = 1 and hi = 0, which is
        // 00000000-0000-0000-0000-000000000001.
        return new UUID(hi, low);
    }

    /**
     * Static scan that looks only at 128-bit UUID elements. It returns SERVICE_UUID when no such
     * element has exactly 16 bytes, or when the scan throws.
     */
    public static UUID parseServiceUuid(byte[] data) {
        UUID serviceUuid = SERVICE_UUID;
        try {
            final TlvReader tlvReader = new TlvReader(data);
            while (true) {
                TlvElement tlvElement = tlvReader.readObject();
                if (tlvElement == null) {
                    break;
                }
                switch (tlvElement.getType()) {
                    case AD_TYPE_UUID128:
                        if (tlvElement.getValue().length == 16) {
                            serviceUuid = parseUuid(tlvElement.getValue());
                        }
                }
            }
        } catch (Exception e) {
            log.warn("Failed to parse advertisement package");
        }
        return serviceUuid;
    }

    /**
     * Decodes with the platform default charset.
     */
    public static String decodeName(byte[] value) {
        return new String(value);
    }

    public AdvertisementData parse(byte[] data) {
        UUID serviceUuid = SERVICE_UUID;
        ReaderConfig readerConfig = DEFAULT_CONFIG;
        String name = "";
        try {
            final TlvReader tlvReader = new TlvReader(data);
            while (true) {
                TlvElement tlvElement = tlvReader.readObject();
                if (tlvElement == null) {
                    break;
                }
                switch (tlvElement.getType()) {
                    case AD_TYPE_MANUFACTURER:
                        // parseConfig catches its own RuntimeException, so a short or odd
                        // manufacturer value yields DEFAULT_CONFIG and the scan goes on.
                        readerConfig = parseConfig(tlvElement.getValue());
                        break;
                    case AD_TYPE_UUID128:
                        if (tlvElement.getValue().length == 16) {
                            serviceUuid = parseUuid(tlvElement.getValue());
                        }
                        break;
                    case AD_TYPE_FULL_NAME:
                    case AD_TYPE_SHORT_NAME:
                        name = decodeName(tlvElement.getValue());
                        break;
                }
            }
        } catch (Exception e) {
            log.warn("Failed to parse advertisement package");
        }
        return new AdvertisementData(serviceUuid, readerConfig, name);
    }

    public ReaderConfig parseConfig(byte[] advertisementData) {
        try {
            // ByteBuffer reads big-endian, and reverseBytes turns that into little-endian. For
            // example, bytes 0x2e 0x01 read as 0x2e01 and reverse to 0x012e, which is 302. The key
            // is a signed short, so a second byte of 0x80 or above gives a negative key. Fewer
            // than two bytes throw BufferUnderflowException, which is caught below.
            final short configKey = Short.reverseBytes(ByteBuffer.wrap(advertisementData).getShort());
            // An unknown key falls back to DEFAULT_CONFIG as the base, and the whole value, key
            // bytes included, is passed to ReaderConfig.parse.
            return ReaderConfig.parse(advertisementData, configs.get(configKey, DEFAULT_CONFIG));
        } catch (RuntimeException e) {
            return DEFAULT_CONFIG;
        }
    }
}
